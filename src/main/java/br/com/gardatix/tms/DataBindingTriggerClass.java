package br.com.gardatix.tms;

/**
 * Trigger class for the data binding generator.
 */
public class DataBindingTriggerClass {
}

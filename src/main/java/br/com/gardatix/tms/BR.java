package br.com.gardatix.tms;

/**
  * A convenience class to access fields in the R class that are
  * using the Data Binding feature.
  */
public class BR {
  /**
   * Data binding uses id 0 to mean that every bound property changed.
   */
  public static final int _all = 0;
}

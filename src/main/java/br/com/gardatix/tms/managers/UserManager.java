/*
 * Declares a Manager subclass that adds no members of its own.
 */
package br.com.gardatix.tms.managers;

public class UserManager extends Manager {
}

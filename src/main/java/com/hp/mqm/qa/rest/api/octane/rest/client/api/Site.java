/*
 * Site-level questions; SiteImpl checks for LDAP servers by listing them.
 */
package com.hp.mqm.qa.rest.api.octane.rest.client.api;

public interface Site {
    boolean isLdapEnabled();
}

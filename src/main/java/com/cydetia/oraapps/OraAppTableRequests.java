/*
 * Collects row value maps for one table in the order added, alongside that table's column
 * descriptions.
 */
package com.cydetia.oraapps;

import java.util.ArrayList;
import java.util.Map;

class OraAppTableRequests {
 ArrayList requests;
 OraAppDataElement[] dataEls;

public void addRequest(Map values) {
  requests.add(values);
 }

 public OraAppTableRequests(OraAppDataElement[] dataEls) {
   this.dataEls = dataEls;
  requests = new ArrayList();

 }
}

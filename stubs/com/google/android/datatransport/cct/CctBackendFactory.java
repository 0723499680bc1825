// Stand-in for Google's datatransport CCT backend factory: com.google.android.datatransport is not
// served by a registry here.
package com.google.android.datatransport.cct;

/**
 * Unlike the library's CctBackendFactory, this class implements no BackendFactory and has no
 * create method.
 */
public class CctBackendFactory {
    public CctBackendFactory() {
    }
}

/*
 * Carries a version string and a loadpath string, both null until set; nothing here compares or
 * parses the version.
 */
package com.telroria.ttmy.bean;

public class VersionBean {

    private String loadpath;

    private String version;


    public String getLoadpath() {
        return this.loadpath;
    }

    public String getVersion() {
        return this.version;
    }

    public void setLoadpath(String loadpath) {
        this.loadpath = loadpath;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

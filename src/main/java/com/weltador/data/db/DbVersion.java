package com.weltador.data.db;

/**
 * The db_version row of a dictionary file; version is VERSION_NAME.
 */
public class DbVersion {
    public String version;

    public DbVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}

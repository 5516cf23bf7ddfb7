package com.renvafen.litedao.parser;

import java.util.List;

/** Describes the database: its file name, version and the model classes that get a table. */
public interface LiteDaoModule {
    List<Class<?>> getClassList();

    String getDbName();

    int getVersion();
}

package ru.ixbeza.lib.Component;

import java.io.Serializable;

/**
 * One component a module is built on: its code and its name in the app language.
 */
public class Component implements Serializable {
    private String mCode;
    private String mName;

    public Component(String _Code) {
        mCode = _Code;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String _Name) {
        mName = _Name;
    }
}

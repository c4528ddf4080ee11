package com.talranix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores a Serializable object (the user and configuration maps) in a file and reads it back.
 */
public class SaveListObject {

    private static final SaveListObject INSTANCE = new SaveListObject();

    private SaveListObject() {
    }

    public static SaveListObject getInstance() {
        return INSTANCE;
    }

    /** The object stored in f, or null when f is missing or unreadable. */
    public Object openObject(File f) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(f));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** Writes o to f, replacing its content; a failed write is dropped. */
    public void saveObject(File f, Object o) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(f));
            out.writeObject(o);
        } catch (Exception e) {
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}

package com.quamelia.storage;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quamelia.entity.Screen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Keeps the pages in the app's files dir. */
public class FileHandler {

    private final Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    public void saveFile(String fileName, String content) throws IOException {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The kept page, or null when it is not kept or can't be read. */
    public Screen getScreen(String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) return null;
        try {
            return new Screen((NSDictionary) PropertyListParser.parse(file), fileName.equals("home.plist"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

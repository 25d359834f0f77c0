/*
 * Reads a whole text file from the app's assets as UTF-8, joining its lines with "\n" and
 * returning null when the asset cannot be opened or read.
 */
package com.ralbedor.thedailywheel.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the app's text assets.
 */
public class AssetsReader {
    private final Context context;

    public AssetsReader(Context context) {
        this.context = context;
    }

    /** The whole text of the asset, or null when it cannot be read. */
    public String getTxtFile(String assetPath) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(assetPath), StandardCharsets.UTF_8))) {
            StringBuilder text = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                // The separator goes only between lines, so "a\nb\n" reads as "a\nb" and "\r\n"
                // line ends come back as "\n".
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(line);
            }
            return text.toString();
        } catch (IOException e) {
            // A missing asset ends here too, so callers must handle null.
            return null;
        }
    }
}

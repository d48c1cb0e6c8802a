// Stand-in for Mobile Vision's TextRecognizer: hands the frame's bitmap to the tesseract program
// (Debian package tesseract-ocr) as a PNG file, reads the words and their boxes from its TSV
// output and groups them into blocks, lines and words as tesseract numbers them.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextRecognizer {
    private static final String PROGRAM = "tesseract";
    private static Boolean operational;
    private final File workDir;

    private TextRecognizer(Context context) {
        workDir = context.getCacheDir();
    }

    /** True when the tesseract program runs here. */
    public boolean isOperational() {
        synchronized (TextRecognizer.class) {
            // The answer is cached for the life of the process, while Mobile Vision's can turn
            // true later, once its native files finish downloading.
            if (operational == null) {
                try {
                    operational = run(PROGRAM, "--version") == 0;
                } catch (IOException e) {
                    operational = false;
                }
            }
            return operational;
        }
    }

    /** The blocks found in the frame, keyed 0, 1, ... in tesseract's reading order. */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> result = new SparseArray<>();
        File image = null;
        File tsv = null;
        try {
            // Recognition goes through a temporary PNG in the cache directory and a separate
            // tesseract process, while Mobile Vision recognizes on-device in its own native code.
            image = File.createTempFile("ocr", ".png", workDir);
            String outputBase = image.getPath().substring(0, image.getPath().length() - 4);
            tsv = new File(outputBase + ".tsv");
            try (OutputStream out = new FileOutputStream(image)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (run(PROGRAM, image.getPath(), outputBase, "tsv") != 0 || !tsv.exists()) return result;
            // Columns: level page block paragraph line word left top width height confidence text;
            // level 5 rows are words.
            Map<Integer, Map<String, List<Element>>> blocks = new LinkedHashMap<>();
            for (String row : Files.readAllLines(tsv.toPath(), StandardCharsets.UTF_8)) {
                String[] column = row.split("\t", -1);
                if (column.length < 12 || !"5".equals(column[0]) || column[11].trim().isEmpty()) continue;
                int left = Integer.parseInt(column[6]);
                int top = Integer.parseInt(column[7]);
                Rect box = new Rect(left, top, left + Integer.parseInt(column[8]), top + Integer.parseInt(column[9]));
                Map<String, List<Element>> lines = blocks.get(Integer.parseInt(column[2]));
                if (lines == null) blocks.put(Integer.parseInt(column[2]), lines = new LinkedHashMap<>());
                String lineKey = column[3] + "/" + column[4];
                if (!lines.containsKey(lineKey)) lines.put(lineKey, new ArrayList<Element>());
                lines.get(lineKey).add(new Element(column[11].trim(), box));
            }
            for (Map<String, List<Element>> lines : blocks.values()) {
                List<Line> blockLines = new ArrayList<>();
                for (List<Element> elements : lines.values()) blockLines.add(new Line(elements));
                result.put(result.size(), new TextBlock(blockLines));
            }
        } catch (IOException | RuntimeException e) {
            Log.w("TextRecognizer", "recognition failed", e);
        } finally {
            if (image != null) image.delete();
            if (tsv != null) tsv.delete();
        }
        return result;
    }

    /** Nothing is held between detections (each runs its own tesseract process). */
    public void release() {
    }

    private static int run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (InputStream output = process.getInputStream()) {
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            for (int n; (n = output.read(buffer)) != -1; ) log.write(buffer, 0, n);
            int status = process.waitFor();
            if (status != 0) Log.w("TextRecognizer", command[0] + " exited " + status + ": " + log);
            return status;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer(context);
        }
    }
}

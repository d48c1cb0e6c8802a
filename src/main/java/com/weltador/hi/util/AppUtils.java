/*
 * Collects static helpers used across the app: reading and writing files, copying text assets into
 * a private app folder, unpacking a zipped dictionary into a database file while keeping its
 * recent words, picking a word of the day, cleaning and decompressing definition text, and
 * deriving a key from the app's signing certificate for decrypting entries and signing messages.
 * The only shared state is the cached signature key and a few preference values. getWordOfTheDay
 * depends on copyTextAssets having placed the word list, and copyDatabase chains openZipArchive
 * and pipeAndClose. Most failures are logged and turned into null, false or empty results instead
 * of being thrown.
 */
package com.weltador.hi.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.weltador.data.db.RecentWord;
import com.weltador.hi.R;
import com.weltador.hi.model.ScreenshotRegion;
import com.weltador.hi.settings.dicmanager.DicItem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public class AppUtils {
    @SneakyThrows
    public static String readFile(String filePath) {
        try {
            File f = new File(filePath);
            FileInputStream stream = new FileInputStream(f);
            byte[] buffer = new byte[(int) f.length()];
            stream.read(buffer);
            stream.close();

            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * FileWriter uses the platform default charset. With append true the text goes to the end of
     * the file; with false it replaces the file. IO errors are printed and swallowed, so this
     * method never reports a failure.
     */
    public static void writeFile(String filePath, String content, boolean append) {
        try {
            FileWriter writer = new FileWriter(filePath, append);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * NFD splits a letter such as é into e plus a combining mark, and the regex then strips every
     * combining mark. Đ and đ have no decomposition, so NFD leaves them whole and they are
     * replaced by hand. For example, "Việt" becomes "Viet".
     */
    public static String removeAccents(String utf8String) {
        String temp = Normalizer.normalize(utf8String, Normalizer.Form.NFD);

        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        temp = pattern.matcher(temp).replaceAll("");

        temp = temp.replaceAll("Đ", "D");
        temp = temp.replace("đ", "d");
        return temp;
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example, 10
     * dp at density 2.625 gives 26.25 + 0.5 = 26.75, which truncates to 26.
     */
    public static int dpToPx(int dp, Resources res) {
        float scale = res.getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Compares fully qualified class names with every service that ActivityManager reports.
     * Passing Integer.MAX_VALUE places no limit on the length of that list.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a null context. Otherwise it creates the OnWeltaDor folder with a
     * single-level mkdir, which works because the files dir already exists, and returns the path
     * without a trailing separator.
     */
    public static String getAppDir(Context context) {

        if (context == null) {
            return null;
        }

        String appDir = context.getFilesDir().getAbsolutePath() + "/OnWeltaDor";
        File dir = new File(appDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return appDir;
    }


    /**
     * Creates the images subfolder on first use and returns its path without a trailing separator.
     * getSoundsDir below follows the same pattern for sounds.
     */
    public static String getImagesDir(Context context) {

        String imageDir = getAppDir(context) + File.separator + "images";
        File dir = new File(imageDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return imageDir;
    }

    public static String getSoundsDir(Context context) {

        String soundDir = getAppDir(context) + File.separator + "sounds";
        File dir = new File(soundDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return soundDir;
    }

    /**
     * mkdirs creates any missing parent folders. Only names at the asset root that end in .txt are
     * copied, and each one overwrites a file of the same name. If the asset list cannot be read,
     * nothing is copied.
     */
    public static void copyTextAssets(Context context, String localDir) {
        File dir = new File(localDir);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }

        if (files != null) {
            for (String filename : files) {
                if (filename.endsWith(".txt"))
                    copyAsset(context, localDir, filename);
            }
        }

    }

    /**
     * Returns false only when an IOException occurs. The finally block closes any stream the
     * failure path left open, and it ignores errors from closing a stream that was already closed.
     */
    public static boolean copyAsset(Context context, String localDir, String filename) {
        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            // Normalising the trailing separator lets callers pass either "dir" or "dir/".
            if (!localDir.endsWith(File.separator))
                localDir = localDir + File.separator;

            out = new FileOutputStream(localDir + filename);
            in = assetManager.open(filename);
            copyStream(in, out);
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {

                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {

                }
            }
        }

        return true;
    }

    /**
     * Counts whole days from a fixed start date and returns null for earlier dates. The first call
     * loads the bundled word list into the repository and records its size, and later calls only
     * read the stored word.
     */
    public static String getWordOfTheDay(Context context, Date today) {
        Date startDate = parseDate("2017-11-03");

        // Integer division truncates, so any moment less than a full day after the start still
        // counts as day 0.
        long daysFromStart = (today.getTime() - startDate.getTime()) / DateUtils.DAY;
        if (daysFromStart < 0)
            return null;

        LearningRepository learningRepository = new LearningRepository(context);

        String localDir = getAppDir(context) + File.separator + "words";
        String localFilename = localDir + File.separator + "wotd.txt";
        File file = new File(localFilename);
        // The copied wotd.txt acts as a one-time marker. Once it exists, the repository rows and
        // WOTD_SIZE are assumed to be loaded already.
        if (!file.exists()) {
            copyTextAssets(context, localDir);
            try {
                FileInputStream fisTargetFile = new FileInputStream(new File(localFilename));
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(fisTargetFile));
                String line;
                List<String> wordsOfTheDay = new ArrayList<>();
                while ((line = br.readLine()) != null) {
                    wordsOfTheDay.add(line);
                }
                br.close();
                learningRepository.saveWotd(wordsOfTheDay);
                PrefsHelper.putInt(context, "WOTD_SIZE", wordsOfTheDay.size());
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
                return null;
            }
        }

        // A size of 0 means the load never finished, and it would also cause a division by zero in
        // the modulo below.
        int wotdSize = PrefsHelper.getInt(context, "WOTD_SIZE", 0);
        if (wotdSize == 0)
            return null;
        // wotd ids start at 1
        long nextIndex = daysFromStart % wotdSize + 1;
        // With 45 days elapsed and 40 words, the id is 45 % 40 + 1 = 6. The list therefore repeats
        // every wotdSize days.
        return learningRepository.getWotd(nextIndex);
    }

    /**
     * Builds a new SimpleDateFormat on each call, in the default time zone, so the result is local
     * midnight. Input that does not parse returns null.
     */
    public static Date parseDate(String date) {

        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Copies in 1 KB chunks until end of stream. Neither stream is flushed or closed here, so the
     * caller still owns both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Skips the first <br/> segment, which holds the header, along with blank segments, <b>
     * headings and lines containing a tab. It returns the text after the first colon of the next
     * line; with no colon, indexOf gives -1, so the whole line is kept. Example:
     * "word<br/><b>noun</b><br/>1: a greeting" gives "a greeting".
     */
    public static String extractDefinition(String def) {
        String[] lines = def.split("<br/>");
        int i = 0;

        for (String line : lines) {
            if (line.trim().equals("") || i == 0) {
                i++;
                continue;
            }

            if (line.startsWith("<b>") || line.contains("\t"))
                continue;

            int pos = line.indexOf(":");
            String firstDef = line.substring(pos + 1);
            return firstDef.trim();
        }

        return def.trim();
    }

    /**
     * Looks for the archive at dicPath/name.zip, or name-version.zip when a version is set; for
     * example, name "en" with version "2" gives "en-2.zip". It replaces dbPath/name.db with the
     * archive's first entry and carries the recent-words rows from the old database into the new
     * one.
     */
    public static void copyDatabase(DicItem data, String dicPath, String dbPath,
                                    Context context) {
        Log.w("haiau", "copying database...");
        String fileName = dicPath + File.separator + data.name + (data.version == null ? "" :  "-" + data.version) + ".zip";

        String destinationPath = dbPath + "/" + data.name + ".db";

        File dicFile = new File(fileName);
        if (!dicFile.exists()) {
            AppUtils.showToastResource(context, R.string.dic_not_found);
            return;
        }

        List<RecentWord> recentWords = null;
        File destination = new File(destinationPath);
        // Recent words are read before the old file is deleted. A failed read is only logged, and
        // the replacement goes ahead without them.
        if (destination.exists()) {
            try {
                DictionaryRepository dictionaryRepository = new DictionaryRepository(context, data.name + ".db");
                recentWords = dictionaryRepository.getAllRecentWords();
            } catch (Exception e) {
                Crashlytics.log(e.getMessage());
            }
            // Closing the managed connection first means no open handle still points at the file
            // that is about to be deleted.
            DatabaseManager.getInstance(context).closeDatabase(data.name + ".db");
            destination.delete();
        }

        InputStream zippedIn = null;
        try {
            zippedIn = new FileInputStream(dicFile);
            File dir = new File(dbPath + "/");
            if (!dir.exists()) {
                dir.mkdir();
            }

            ZipInputStream unzipIn = openZipArchive(zippedIn);
            // An archive with no entries stops here, and the zip file stays on disk.
            if (unzipIn == null) {
                Log.e("haiau", "Archive is missing a SQLite database file");
                return;
            }
            // pipeAndClose closes the zip stream, which also closes zippedIn. The zip is deleted
            // only after extraction and the recents restore have both completed.
            pipeAndClose(unzipIn, new FileOutputStream(destinationPath));
            if (recentWords != null && recentWords.size() > 0) {
                DictionaryRepository dictionaryRepository = new DictionaryRepository(context, data.name + ".db");
                dictionaryRepository.addRecents(recentWords);
            }
            zippedIn.close();
            dicFile.delete();
            Log.w("haiau", "database copy complete");
        } catch (IOException e) {
            Log.e("haiau", "Unable to write " + destinationPath + " to data directory");
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if (zippedIn != null) {
                try {
                    zippedIn.close();
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * When the stored yyyyMMdd day differs from today, it resets the stored count to 0 and saves
     * today's date. It never increments the count itself.
     */
    public static int getDailyCheckCount(Context context) {
        String lastCheckDay = PrefsHelper.getString(context, "SETTING_CHECK_DAY", "");
        int checkCount = PrefsHelper.getInt(context, "SETTING_CHECK_COUNT", 0);

        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (!today.equals(lastCheckDay)) {
            checkCount = 0;
            PrefsHelper.putString(context, "SETTING_CHECK_DAY", today);
            PrefsHelper.putInt(context, "SETTING_CHECK_COUNT", checkCount);
        }
        return checkCount;
    }

    /**
     * The "Not found" sentinel skips decryption. Decryption uses the certificate-derived key, and
     * a null result is reported as a corrupted dictionary. Otherwise the text is expected as
     * "pronunciation\tdefinition": "həˈloʊ\tgreeting" gives " /həˈloʊ/<br/>greeting". Fewer than
     * two tokens gives an empty string.
     */
    public static String formatDefinition(String defString, Context context, boolean needDecrypt) {
        if (defString.equals("Not found"))
            return "<br/><br/><i>Not found</i>";
        if (needDecrypt)
            defString = TripleDesCrypto.decrypt(defString, AppUtils.getSignatureKey(context));
        if (defString == null)
            return "<br/><br/><i>Your dictionary is corrupted. Try to download it again<i>";

        String[] tokens = defString.split("\t");
        String result = "";
        if (tokens.length >= 2) {
            if (!tokens[0].trim().equals(""))
                result = " /" + tokens[0] + "/";
            result += "<br/>" + tokens[1];
        }

        return result;
    }

    /**
     * Advancing to the first entry makes later reads return that entry's bytes. It returns null
     * when there are no entries, and the caller must then close the raw stream itself.
     */
    public static ZipInputStream openZipArchive(InputStream zippedIn) throws IOException {
        ZipInputStream unzipIn = new ZipInputStream(zippedIn);
        ZipEntry unzipEntry = unzipIn.getNextEntry();
        if (unzipEntry != null) {
            Log.w("haiau", "extracting file: '" + unzipEntry.getName() + "'...");
            return unzipIn;
        }
        return null;
    }

    /**
     * Unlike copyStream, it flushes and closes both streams, output first. The loop also ends on a
     * read of 0.
     */
    public static void pipeAndClose(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * Returns "" for null input and for arrays of 4 bytes or fewer, without trying to decode them.
     * A decode failure returns null, whereas decompressLinesToString returns "" in that case.
     */
    public static String decompressToString(byte[] compressed) {
        try {
            if (compressed == null)
                return "";

            if (compressed.length > 4) {
                GZIPInputStream gzipInputStream = new GZIPInputStream(
                        new ByteArrayInputStream(compressed, 0, compressed.length));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int b = 0;
                while (b != -1) {
                    b = gzipInputStream.read();
                    if (b != -1)
                        out.write(b);
                }
                gzipInputStream.close();
                out.close();

                return new String(out.toByteArray(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return "";
    }

    /**
     * Cuts a band the full width of the bitmap and 2 × heightToCrop tall, centred on beginBitmapY.
     * It returns the pixels together with their Rect in full-bitmap coordinates. Example: height
     * 1000, y 950 and heightToCrop 100 give a start of 850; the end of 1050 is past the bottom, so
     * the band shifts to rows 800–1000.
     */
    public static ScreenshotRegion cropBitmap(Bitmap fullBitmap, int beginBitmapY, int heightToCrop, int xpos, int widthToCrop) {
        int beginBitmapX = xpos - widthToCrop;
        if (beginBitmapX < 0)
            beginBitmapX = 0;
        if (xpos + widthToCrop > fullBitmap.getWidth())
            beginBitmapX = fullBitmap.getWidth() - widthToCrop * 2;

        beginBitmapY = beginBitmapY - heightToCrop;
        int endBitmapY = beginBitmapY + heightToCrop * 2;
        int cropHeight = heightToCrop * 2;
        if (beginBitmapY < 0)
            beginBitmapY = 0;
        if (endBitmapY > fullBitmap.getHeight())
            beginBitmapY = fullBitmap.getHeight() - cropHeight;

        if (beginBitmapY + cropHeight > fullBitmap.getHeight())
            beginBitmapY = fullBitmap.getHeight() - cropHeight;
        // When the band is taller than the image, the shift above goes negative. This block pins
        // the band to the top and shrinks it to the full height.
        if (beginBitmapY < 0) {
            if (cropHeight > fullBitmap.getHeight())
                cropHeight = fullBitmap.getHeight();
            beginBitmapY = 0;
        }
        Rect cropRect = new Rect(0, beginBitmapY, fullBitmap.getWidth(),
                beginBitmapY + cropHeight);

        Bitmap cropped = Bitmap.createBitmap(fullBitmap, 0, beginBitmapY, fullBitmap.getWidth(),
                cropHeight);

        return new ScreenshotRegion(cropped, cropRect);
    }

    /**
     * Rounds 25 dp up. At density 2.625, 65.625 becomes 66.
     */
    public static int getIconSizeInPx(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) Math.ceil(25 * density);
    }

    /**
     * Appended after the five certificate-derived characters to form the key that formatDefinition
     * uses for decryption. Changing it changes every derived key.
     */
    public static String keySalt = "KEY_SALT_PLACEHOLDER";
    /**
     * Filled on the first getSignatureKey call and reused for the rest of the process.
     */
    private static String cachedSignatureKey;

    /**
     * Hashes each signing certificate and Base64-encodes the digest; when there are several
     * certificates, the last one wins. It then keeps the characters at indexes 0, 2, 4, 6 and 8
     * and appends keySalt. A 20-byte digest encodes to 28 characters, so index 8 exists.
     */
    public static String getSignatureKey(Context context) {
        if (cachedSignatureKey != null)
            return cachedSignatureKey;

        String full = null;
        String packageName = context.getApplicationContext().getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" resolves to SHA-1 in the standard providers.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                full = new String(Base64.encode(md.digest(), 0));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        cachedSignatureKey = "" + full.charAt(0) + full.charAt(2) + full.charAt(4)
                + full.charAt(6) + full.charAt(8);
        cachedSignatureKey = cachedSignatureKey + keySalt;
        return cachedSignatureKey;
    }

    /**
     * Hashes the message bytes in the platform default charset. OR-ing each byte with 0x100 forces
     * three hex digits, and substring(1, 3) keeps two with any leading zero: 0x0a becomes "10a",
     * then "0a". The result is 32 lowercase hex characters, or null if MD5 is unavailable.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(message.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Creates a new player for each call and releases it when playback completes or when setup
     * fails. prepare() is synchronous, so it blocks the calling thread until the file is loaded.
     */
    public static void playSound(String path) {
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mrp) {
                    if (mp != null) {
                        mp.release();
                    }
                }
            });
            mp.setDataSource(path);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
        }
    }

    /**
     * Derives an AES key from the given key and a fixed salt. It encrypts the MD5 hex of the
     * message, not the message itself, and returns the MD5 of the Base64 ciphertext, then "--",
     * then the Base64 IV. Because the IV is random, each call gives a different value.
     */
    public static String encrypt(String message, String key) {
        try {
            String password = key;

            byte[] salt = "PBKDF2_SALT_PLACEHOLDER".getBytes();

// Iterations used in PBKDF2 derivation
            final int ITERATIONS = 1024;

// Key length used in encryption
            final int KEY_LENGTH = 256;

// Derive the encryption key from the password
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            SecretKey tmp = keyFactory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_LENGTH));

            SecretKeySpec encryptionKey = new SecretKeySpec(tmp.getEncoded(), "AES");


            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // Create a random initialization vector
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // The IV length equals the cipher block size, which is 16 bytes for AES.
            byte[] iv = new byte[cipher.getBlockSize()];
            random.nextBytes(iv);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, encryptionKey, ivSpec);

            byte[] ciphertext = cipher.doFinal(AppUtils.md5Hex(message).getBytes("UTF-8"));
            // Base64.DEFAULT appends a newline, which is why both strings are trimmed before
            // hashing and joining.
            String ciphertextString = new String(Base64.encode(ciphertext, Base64.DEFAULT), "UTF-8");
            String ivString = new String(Base64.encode(iv, Base64.DEFAULT), "UTF-8");

// generate signature
            return AppUtils.md5Hex(ciphertextString.trim()) + "--" + ivString.trim();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Extracts the same five characters as getSignatureKey, but without keySalt and without
     * caching.
     */
    public static String getSignatureKeyPart(Activity context) {
        String full = null;
        String packageName = context.getApplicationContext().getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                full = new String(Base64.encode(md.digest(), 0));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        full = "" + full.charAt(0) + full.charAt(2) + full.charAt(4)
                + full.charAt(6) + full.charAt(8);
        return full;
    }

    /**
     * Returns false for a null context or when there is no active network.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * readLine drops line terminators, so the lines are joined with nothing between them: "a\nb"
     * becomes "ab". Any decoding error returns "".
     */
    public static String decompressLinesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        try {
            GZIPInputStream gis = new GZIPInputStream(
                    new ByteArrayInputStream(bytes));

            BufferedReader bf = new BufferedReader(
                    new InputStreamReader(gis, "UTF-8"));
            String line = "";
            String outStr = "";
            while ((line = bf.readLine()) != null) {
                outStr += line;
            }
            return outStr;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Works in adjacent byte pairs over the first 2 × unit bytes, where unit = length /
     * defSizeFold. A pair starting at or before renderDefFoldIdx × 2 + unit is swapped, and later
     * pairs are copied as they are. Example: 8 bytes, fold 2 and index 0 give unit 4 and threshold
     * 4, so abcdefgh becomes badcfegh.
     */
    public static byte[] scrambleBytes(byte[] bytes, int defSizeFold, int renderDefFoldIdx) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        byte[] result = new byte[bytes.length];
        int i = 0;
        int unit = bytes.length / defSizeFold;
        while (i < unit * 2) {
            if (i > renderDefFoldIdx * 2 + unit) {
                result[i] = bytes[i];
                result[i + 1] = bytes[i + 1];
            } else {
                result[i] = bytes[i + 1];
                result[i + 1] = bytes[i];
            }
            i += 2;
        }
        // In an odd-length array the final byte has no partner and is copied as it is.
        if (bytes.length % 2 == 1) {
            result[bytes.length - 1] = bytes[bytes.length - 1];
        }
        return result;
    }

    /**
     * Skips the toast when the context is an Activity that is finishing; any other context always
     * shows it. Exceptions are printed instead of thrown.
     */
    public static void showToast(Context context, String message){
        try {
            Activity activity = null;
            if (context instanceof Activity)
                activity = (Activity) context;
            if (activity != null && activity.isFinishing())
                return;
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Behaves like showToast, but takes a string resource id instead of text.
     */
    public static void showToastResource(Context context, int messageRs) {
        try {
            Activity activity = null;
            if (context instanceof Activity)
                activity = (Activity) context;
            if (activity != null && activity.isFinishing())
                return;
            Toast.makeText(context, messageRs, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

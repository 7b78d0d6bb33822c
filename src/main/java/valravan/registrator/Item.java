/*
 * Names, lists, renames and deletes video recordings kept in a Registrator folder under DCIM in
 * external storage. Each name carries a status letter after REG, a yyyyMMdd_kkmmss stamp, the
 * optional id and a one-digit checksum. The stamp alone drives listing, sorting, display and
 * age-based deletion. getDate finds the stamp with PATTERN and parses it with SDF, so create,
 * items, clean and toString all depend on those two staying in agreement.
 */
package valravan.registrator;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Item extends File {

    private static final String TAG = "itemLog";

    private static final String VIDEO = "REG";

    private static final DateFormat SDFI = SimpleDateFormat.getDateTimeInstance();
    /**
     * kk writes the hour as 1 to 24, so midnight appears as 24.
     */
    private static final DateFormat SDF = new SimpleDateFormat("yyyyMMdd_kkmmss", Locale.getDefault());

    /**
     * It is used with find, not matches, so the stamp may sit anywhere in the name.
     */
    private static final Pattern PATTERN = Pattern.compile("\\d{8}_\\d{6}");

    /**
     * Only a name with the date is a recording; a .nomedia marker, for one, is not.
     */
    private static final FilenameFilter RECORDINGS = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return PATTERN.matcher(name).find();
        }
    };

    /**
     * Shared by every method; create makes it on demand, while listFiles on it returns null until
     * it exists.
     */
    private static File directory = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM), "Registrator");

    public static Item create(String id) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        StringBuilder sb = new StringBuilder();
        // The leading separator lets the name be appended straight to the directory path below.
        sb.append(File.separator).append("REGN_").append(SDF.format(new Date()));
        if (!id.isEmpty()) {
            sb.append("_").append(id);
        }
        // The checksum covers every digit written so far, those of the stamp and of the id alike:
        // digits summing to 23 give "3", and then ".mp4" follows.
        sb.append("_").append(Item.checksum(sb.toString())).append(".mp4");
        Item f = new Item(directory.getPath() + sb.toString());
        if (BuildConfig.DEBUG) Log.d(TAG, "File: " + f.getPath());
        return f;
    }

    private static String checksum(String s) {
        long result = 0;
        // Non-digits are stripped first, so each remaining char adds 0 to 9.
        for (char c : s.replaceAll("[^\\d]", "").toCharArray()) {
            result += Character.getNumericValue(c);
        }
        return String.valueOf(result % 10);
    }

    public Item(String pathname) {
        super(pathname);
    }

    public static Item[] items() {
        // Sorted newest first by the date in the name; two files of the same date keep only one
        // entry.
        Set<Item> tree = new TreeSet<Item>(new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                try {
                    // Comparing b to a reverses the natural order and puts later stamps first.
                    return getDate(b).compareTo(getDate(a));
                } catch (ParseException pe) {
                    Log.e(TAG, pe.getMessage(), pe);
                    return 0;
                }
            }
        });
        // The filter admits only names holding a stamp, so getDate in the comparator finds one for
        // each of them.
        File[] fa = directory.listFiles(RECORDINGS);
        if (fa != null) {
            for (File f: fa) {
                Item item = new Item(f.getPath());
                if (BuildConfig.DEBUG) Log.d(TAG, "Item: " + item);
                tree.add(item);
            }
        }
        // A missing or empty directory gives an empty array, not null.
        return tree.toArray(new Item[tree.size()]);
    }

    public void deleteBefore() {
        try {
            // Uses this recording's own stamp as the cutoff and deletes only strictly older ones.
            clean(getDate(this));
        } catch (ParseException pe) {
            Log.e(TAG, pe.getMessage(), pe);
        }
    }

    public Item setStatus(char status) {
        int index = this.getPath().lastIndexOf(VIDEO);
        // index + 4 skips REG and the old status letter, so with status 'A' a name starting REGN_
        // becomes REGA_.
        Item f = new Item(this.getPath().substring(0, index) + VIDEO + status + this.getPath().substring(index + 4));
        // The file moves on disk but this object keeps the old path, so callers must use the
        // returned Item.
        this.renameTo(f);
        return f;
    }

    public char getStatus() {
        // Reads the letter right after the last REG, the same one setStatus writes.
        return this.getName().charAt(this.getName().lastIndexOf(VIDEO) + 3);
    }

    /**
     * Deletes files older than one month.
     */
    public static void clean() {
        Calendar c = Calendar.getInstance();
        // The cutoff is one calendar month before now, with the same time of day.
        c.add(Calendar.MONTH, -1);
        try {
            clean(c.getTime());
        } catch (ParseException pe) {
            Log.e(TAG, pe.getMessage(), pe);
        }
    }

    /**
     * A ParseException from any name ends the loop and goes to the caller, which logs it.
     */
    private static void clean(Date date) throws ParseException {
        File[] fa = directory.listFiles(RECORDINGS);
        if (fa != null) {
            for (File f: fa) {
                // Only recordings are listed, so others stay; a file dated exactly at the cutoff
                // is kept.
                if (!Item.getDate(f).before(date)) {
                    continue;
                }
                f.delete();
                if (BuildConfig.DEBUG) Log.d(TAG, "File: " + f);
            }
        }
    }

    private static Date getDate(File f) throws ParseException {
        Matcher m = PATTERN.matcher(f.getName());
        if (!m.find()) {
            // The exception carries the file name and offset 0.
            throw new ParseException(f.getName(), 0);
        }
        return SDF.parse(m.group());
    }

    @Override
    public String toString() {
        String dateStr = null;
        try {
            dateStr = SDFI.format(getDate(this));
        } catch (ParseException pe) {
            Log.e(TAG, pe.getMessage(), pe);
        }
        // The result is null when the stamp can't be parsed; otherwise it is the date and time in
        // the device's default style, which Mail also uses as the subject.
        return dateStr;
    }

}

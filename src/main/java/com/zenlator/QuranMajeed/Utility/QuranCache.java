/*
 * Loads the Quran text and the Madani page table at construction, preferring downloaded copies in
 * the storage folder over bundled assets, and holds the active page table, the script font and an
 * optional translation. QuranMajeed configures it once, then asks SearchGtePage for an ayat's page
 * and getPageHtml for that page's markup. Ayat are numbered globally from 1: line n of quran.txt
 * holds ayat n, and entry i of a page table holds the first ayat of 0-based page i, so tables must
 * be ascending.
 */
package com.zenlator.QuranMajeed.Utility;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The Quran's text, its page tables and the chosen translation; builds the HTML of a page.
 */
public class QuranCache {

    /**
     * Last global ayat number; it closes the final page in getPageHtml.
     */
    public static final int AYAT_COUNT = 6236;

    private final Context context;
    private final List<String> text;
    private final int[] madaniPages;
    /**
     * Either madaniPages or an IndoPak table read from disk; setScript resets it to Madani.
     */
    private int[] pages;
    private String script = "PDMS_IslamicFont";
    /**
     * UTF-8 bytes of all translated ayat back to back; null means no translation.
     */
    private byte[] translation;
    /**
     * Byte offset where each ayat starts in translation, at index ayat - 1.
     */
    private int[] translationIndex;
    private int translationRtl;

    public QuranCache(Context context) {
        this.context = context;
        text = readLines(open("Quran/quran.txt"));
        madaniPages = readTable(open("Quran/pages.txt"));
        setScript(script);
    }

    /** The downloaded copy of a data file in the storage folder, else the bundled asset. */
    private InputStream open(String path) {
        try {
            File file = new File(AyatUtils.getStoragePath(), path);
            // A downloaded file takes precedence over the asset of the same path, so data in the
            // storage folder replaces the bundled text.
            return file.exists() ? new FileInputStream(file) : context.getAssets().open(path);
        } catch (IOException e) {
            // Missing data is fatal, since pages cannot be built without it.
            throw new IllegalStateException("missing data file " + path, e);
        }
    }

    private static List<String> readLines(InputStream in) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return lines;
    }

    /** A page table: the first ayat of each page, one a line. */
    private static int[] readTable(InputStream in) {
        List<String> lines = readLines(in);
        int[] table = new int[lines.size()];
        for (int i = 0; i < table.length; i++) {
            // trim tolerates spaces and carriage returns; a blank or non-numeric line throws
            // NumberFormatException.
            table[i] = Integer.parseInt(lines.get(i).trim());
        }
        return table;
    }

    /** The 0-based index of the page that holds the ayat (the first or last page past either end). */
    public int SearchGtePage(int ayat) {
        int page = 0;
        // Linear scan for the last entry not above ayat; with table {1, 8, 13}, ayat 13 returns 2,
        // ayat 0 returns 0 and ayat 99 returns 2.
        while (page + 1 < pages.length && pages[page + 1] <= ayat) {
            page++;
        }
        return page;
    }

    /** Sets the script font of the pages, with the Madani page table. */
    public void setScript(String font) {
        script = font;
        // Resets to Madani, so setPagingTypeIndoPak must be called after setScript, as QuranMajeed
        // does.
        pages = madaniPages;
    }

    /** Switches to the IndoPak page table, which comes only with the downloaded data. */
    public void setPagingTypeIndoPak() {
        File file = new File(AyatUtils.getStoragePath(), "Quran/pages_indopak.txt");
        // Without the downloaded table, the current table stays in use.
        if (file.exists()) {
            pages = readTable(open("Quran/pages_indopak.txt"));
        }
    }

    /** Reads a translation's t.bin and i.bin from the files folder; "None" clears it. */
    public void setTranslation(String name, int isRtl) {
        // Cleared first, so "None" or a failed load leaves no earlier translation behind.
        translation = null;
        if (name.equals("None")) {
            return;
        }
        // Read from the files folder directly, not from the storage folder used for the other
        // data.
        File folder = new File(context.getFilesDir(), "Translation/" + name);
        try {
            translation = Files.readAllBytes(new File(folder, "t.bin").toPath());
            ByteBuffer index = ByteBuffer.wrap(Files.readAllBytes(new File(folder, "i.bin").toPath()));
            // i.bin holds 4-byte big-endian ints, ByteBuffer's default order; trailing bytes
            // beyond a multiple of 4 are ignored.
            translationIndex = new int[index.remaining() / 4];
            index.asIntBuffer().get(translationIndex);
            // Changed only after both files have been read.
            translationRtl = isRtl;
        } catch (IOException e) {
            translation = null;
        }
    }

    /** The translation of a global ayat id, or null when there is none. */
    private String translationOf(int ayat) {
        // An ayat past the end of the index has no translation.
        if (translation == null || ayat > translationIndex.length) {
            return null;
        }
        // Each ayat ends where the next one starts, and the last ends at the end of the bytes;
        // with index {0, 40, 95} and 120 bytes, ayat 2 spans bytes 40 to 95 and ayat 3 spans bytes
        // 95 to 120.
        int end = ayat < translationIndex.length ? translationIndex[ayat] : translation.length;
        int start = translationIndex[ayat - 1];
        return new String(translation, start, end - start, StandardCharsets.UTF_8).trim();
    }

    /** The HTML of a page (0-based index): each ayat a span with its number as id, then its translation. */
    public String getPageHtml(int page) {
        // A page's last ayat is one before the next page's first; the final page runs to
        // AYAT_COUNT.
        int last = page + 1 < pages.length ? pages[page + 1] - 1 : AYAT_COUNT;
        // The font is loaded from the fonts folder under the storage path, the body starts hidden,
        // and data attributes record the 1-based page number and the first and last ayat.
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\">"
                + "<script src=\"quran.js\"></script><style>@font-face{font-family:\"QuranFont\";src:url(\"file://"
                + AyatUtils.getStoragePath() + "/fonts/" + script + ".ttf\");}.ayat{font-family:\"QuranFont\";}</style>"
                + "</head><body dir=\"rtl\" style=\"visibility:hidden\" data-page=\"" + (page + 1) + "\" data-first=\""
                + pages[page] + "\" data-last=\"" + last + "\">");
        // Also bounded by text.size(), so a short quran.txt ends the page early instead of
        // throwing.
        for (int ayat = pages[page]; ayat <= last && ayat <= text.size(); ayat++) {
            html.append("<span class=\"ayat\" id=\"").append(ayat).append("\">").append(text.get(ayat - 1))
                    .append(" (").append(ayat).append(")</span>");
            String tr = translationOf(ayat);
            if (tr != null) {
                html.append("<div class=\"tr\" dir=\"").append(translationRtl == 1 ? "rtl" : "ltr").append("\">")
                        .append(tr).append("</div>");
            }
        }
        return html.append("</body></html>").toString();
    }
}

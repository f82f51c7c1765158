package com.allabex.gcbcz.model.data;

/**
 * One node of a reference tree (areas, categories, brands and models, norms, lease attributes),
 * as resources/* sends it.
 */
public class SelectorData {
    public int id;
    public String title;
    public SelectorData[] children;
    public int guidance_price;

    public SelectorData() {
    }

    public SelectorData(int id, String title, SelectorData[] children) {
        this.id = id;
        this.title = title;
        this.children = children;
    }

    /**
     * The titles of the three levels found by id, joined by "/". It stops at the first level whose
     * id is not found, so a missing province gives "".
     */
    public static String GetText(SelectorData[] data, int id1, int id2, int id3) {
        return text(data, new int[]{id1, id2, id3});
    }

    public static String GetTextTwo(SelectorData[] data, int id1, int id2) {
        return text(data, new int[]{id1, id2});
    }

    static String text(SelectorData[] data, int[] ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            SelectorData found = null;
            if (data != null) {
                for (SelectorData d : data) {
                    if (d != null && d.id == id) {
                        found = d;
                        break;
                    }
                }
            }
            if (found == null) break;
            if (sb.length() > 0) sb.append("/");
            sb.append(found.title);
            data = found.children;
        }
        return sb.toString();
    }
}

package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import java.util.Comparator;

/**
 * Orders entries by their index letter, with "@" first and "#" (not a letter) last.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        // An entry without letters sorts as "#".
        String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        // Equality is checked first, so two "@" or two "#" entries compare as 0 instead of -1.
        if (l1.equals(l2))
            return 0;
        // "@" goes before everything and "#" after everything; other letters keep plain string
        // order.
        if (l1.equals("@") || l2.equals("#"))
            return -1;
        if (l1.equals("#") || l2.equals("@"))
            return 1;
        return l1.compareTo(l2);
    }
}

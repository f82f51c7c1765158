package com.allabex.gcbcz.unit.subscribe.utils;

import com.allabex.gcbcz.unit.subscribe.ProvinceSortModle;

import java.util.Comparator;

/**
 * Orders by sort letter only: "*" comes before A to Z, and the sort is stable, so rows with one
 * letter keep their order (全国, added first, stays first).
 */
public class PinyinComparator implements Comparator<ProvinceSortModle> {

    @Override
    public int compare(ProvinceSortModle o1, ProvinceSortModle o2) {
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}

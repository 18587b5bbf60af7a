package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.GroupEntry;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Picks the next free group name. Names are one letter repeated: A to Z, then AA to ZZ, and so on.
 */
public class GroupNameHelper {

    private List<GroupEntry> groupEntries = new LinkedList<GroupEntry>();

    private static final Comparator<GroupEntry> ALPHABETICAL = new GroupEntry.GroupEntryComparator();

    /** Orders the names as they are given out: A to Z, then AA to ZZ, and so on. */
    private static final Comparator<GroupEntry> NAME_ORDER = new Comparator<GroupEntry>() {
        @Override
        public int compare(GroupEntry lhs, GroupEntry rhs) {
            int lengthDiff = lhs.getName().length() - rhs.getName().length();
            return lengthDiff != 0 ? lengthDiff : ALPHABETICAL.compare(lhs, rhs);
        }
    };

    /**
     * Returns "A" for no entries, else the first gap in the sorted list, else the name after the
     * last one. After "C" comes "D". After "Z", 'Z'+1 wraps to 'A' and the name grows to "AA".
     * Sorts the list given to setGroupEntries in place. Names must not be empty.
     */
    public String getName() {
        if (groupEntries.size() == 0) {
            return "A";
        }

        Collections.sort(groupEntries, NAME_ORDER);
        String holeName = findHoleInEntryList();
        if (holeName != null) {
            return holeName;
        }

        GroupEntry lastEntry = groupEntries.get(groupEntries.size()-1);
        char[] lastName = lastEntry.getName().toCharArray();
        char c = lastName[lastName.length-1];
        c++;
        if (c > 'Z') {
            // wrap around the alphabet and make the name one letter longer
            c = (char)(c - 'Z' + 'A' - 1);
            lastName = new char[lastName.length+1];
        }
        for (int i = 0; i < lastName.length; i++) {
            lastName[i] = c;
        }

        return new String(lastName);
    }

    private String findHoleInEntryList() {
        Collections.sort(groupEntries, NAME_ORDER);

        GroupEntry previous = null;

        for (GroupEntry current : groupEntries) {
            if (previous != null) {
                String name = checkHoleBetweenTwoGroupEntries(previous, current);
                if (name != null) {
                    return name;
                }
            }

            previous = current;
        }

        return null;
    }

    /**
     * Method checks whether there's a hole between previous and current GroupEntry items.
     *
     * @param previous An instance of GroupEntry that is has an earlier name than current item
     * @param current An instance of GroupEntry
     * @return A name for the hole, if any, between the two entries. Otherwise, null.
     */
    private String checkHoleBetweenTwoGroupEntries(GroupEntry previous, GroupEntry current) {
        // Example: "B" then "D" gives diff 2 and the hole "C".
        char previousChar = previous.getName().charAt(previous.getName().length()-1);
        char currentChar = current.getName().charAt(current.getName().length()-1);

        /*
         * A hole exists when the last characters of the two names are more than one
         * and fewer than 25 characters apart.
         */
        int diff = Math.abs(currentChar - previousChar);
        String name = null;

        // Across a length change, "Y" then "BB" gives diff 23 and the hole "AA", and "X" then "AA"
        // gives "Z". "Z" then "AA" differ by 25 and are not a hole.
        if (diff > 1 && diff < 25) {
            char c = previousChar;
            String baseName = previous.getName();
            if (currentChar > previousChar) {
                c = (char)(diff-1+c);
            } else if (currentChar > 'A') {
                // wrapped to longer names: take the letter before current, at current's length
                c = (char)(currentChar - 1);
                baseName = current.getName();
            } else {
                // wrapped to longer names starting at 'A': the last letter of previous length is free
                c = 'Z';
            }

            char[] newName = baseName.toCharArray();
            for (int i = 0; i < newName.length; i++) {
                newName[i] = c;
            }
            name = new String(newName);
        }

        return name;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setGroupEntries(List<GroupEntry> entries) {
        groupEntries = entries;
    }
}

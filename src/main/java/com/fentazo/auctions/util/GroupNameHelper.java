package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.GroupEntry;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GroupNameHelper {

    private List<GroupEntry> groupEntries = new LinkedList<GroupEntry>();

    public String getName() {
        if (groupEntries.size() == 0) {
            return "A";
        }

        Collections.sort(groupEntries, new GroupEntry.GroupEntryComparator());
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
        Collections.sort(groupEntries, new GroupEntry.GroupEntryComparator());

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
        char previousChar = previous.getName().charAt(previous.getName().length()-1);
        char currentChar = current.getName().charAt(current.getName().length()-1);

        /*
         * A hole exists when the last characters of the two names are more than one
         * and fewer than 25 characters apart.
         */
        int diff = Math.abs(currentChar - previousChar);
        String name = null;

        if (diff > 1 && diff < 25) {
            char c = previousChar;
            c = (char)(diff-1+c);
            if ((char)c >= 'Z') {
                c = (char)((char)c - 'Z' + 'A' - 1);
            }

            char[] newName = previous.getName().toCharArray();
            for (int i = 0; i < newName.length; i++) {
                newName[i] = c;
            }
            name = new String(newName);
        }

        return name;
    }

    public void setGroupEntries(List<GroupEntry> entries) {
        groupEntries = entries;
    }
}

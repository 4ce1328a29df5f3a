/*
 * Table of parallel arrays indexed by message, then field, then range entry. computeMinFlags
 * derives a flag level from the check-flag entries of one field. The container names in the
 * field's GroupArray entries decide whether the per-message maxLevels cap also applies.
 */
package unnamed;

import java.util.Arrays;

public final class DescriptorTable {
    public final String[]          fieldNames;
    public final int[]             fieldNumbers;
    public final GroupArray[]      messageInfos;
    public final int[][][]         checkFlags;
    public final int[]             maxLevels;
    public final GroupArray defaultInstance;

    public DescriptorTable(
            String[] fieldNames, int[] fieldNumbers, GroupArray[] messageInfos, int[] maxLevels,
            int[][][] checkFlags, GroupArray defaultInstance){
        this.fieldNames = fieldNames;
        this.fieldNumbers = fieldNumbers;
        this.messageInfos = messageInfos;
        this.checkFlags = checkFlags;
        this.maxLevels = maxLevels;
        this.defaultInstance = defaultInstance;
    }

    public final int computeMinFlags(int messageIndex, int fieldIndex, boolean repeated) {
        // With no matching entry the method returns this starting value of 16.
        int minFlags = 16;
        GroupArray messageInfo = messageInfos[messageIndex];
        int fieldNumber = messageInfo.get(fieldIndex).length;

        // Collect the entries whose low check-flag bits equal 4.
        int[] matches = new int[1];
        int matchCount = 0;
        int next = 0;
        // Because next stays 0, the scan examines range index 0 only, so matches holds at most one
        // index. For example, a flag of 12 (binary 1100) matches because 12 & 7 is 4.
        for (int i = 0; i <= next; i++) {
            if ((getCheckFlag(messageIndex, fieldIndex, i) & 0x7) == 0x4){
                matches[matchCount] = i;
                matchCount++;
            }
        }
        matches = Arrays.copyOf(matches, matchCount);

        // Check whether the matched entries share the same container name.
        boolean mixedContainers = false;
        String containerName = null;
        for (int index = 0, matchIndex = 0; matchIndex < matches.length; index++, matchIndex++) {
            int rangeIndex = matches[matchIndex];
            String thisContainerName = messageInfo.get(fieldIndex).getEntry(rangeIndex).containerName;
            if (index == 0) {
                containerName = thisContainerName;
            }else {
                // Any entry after the first whose container name differs from the first entry's
                // name sets mixedContainers.
                mixedContainers |= !BinarySearchUtil.areEqual(containerName, thisContainerName);
            }

            // Masking with 0x18 keeps bits 3 and 4, so a flag of 12 contributes 8 and minFlags
            // becomes min(16, 8) = 8.
            minFlags = Math.min(minFlags, getCheckFlag(messageIndex, fieldIndex, matchIndex) & 0x18);
        }

        if (mixedContainers) {
            // Mixed containers also cap the result at the message's maxLevels entry, for example
            // min(8, 4) = 4.
            return Math.min(minFlags, maxLevels[messageIndex]);
        } else {
            return minFlags;
        }
    }

    public final int getCheckFlag(int messageIndex, int fieldIndex, int rangeIndex) {
        return checkFlags[messageIndex][fieldIndex][rangeIndex];
    }

    public final int getFieldNumber(int index) {
        return fieldNumbers[index];
    }

    public final GroupArray getMessageInfo(int index) {
        return messageInfos[index];
    }

    public final GroupArray getDefaultInstance() {
        return defaultInstance;
    }
}

/*
 * Scans one BAM file in a single pass and builds three tallies from its mapped reads:
 * alignment-start counts in fixed-size bins for each reference, base counts per read cycle, and
 * quality-score counts per read cycle. A Swing progress bar is updated as it goes. The static
 * method reads the first record to size its arrays and get the sequence dictionary, then restarts
 * iteration. It returns the read count, reference names and the three tallies packed in an Object
 * array.
 */
package belbemex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JProgressBar;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMRecordIterator;
import net.sf.samtools.SAMSequenceRecord;

public class CustomBAMMethods {

    public CustomBAMMethods() {
    }

    public static Object[] makeDensityFromFile(File inputBAMFile, int sublocationBinSize,
                                               String[] references, int[] referenceLengths, JProgressBar progressBar) {
        long bamFileLength = inputBAMFile.length();
        long estimatedBytesRead = 0;
        final SAMFileReader fileReader = new SAMFileReader(inputBAMFile);
        fileReader
                .setValidationStringency(SAMFileReader.ValidationStringency.LENIENT);
        SAMRecordIterator iterator = fileReader.iterator();
        // the first record supplies the starting read length and the header; counting starts again at it
        SAMRecord firstRecord = iterator.next();
        int maxReadLength = firstRecord.getReadLength();
        // Rows are indexed by quality value plus 33 and columns by read cycle, so a quality of 30
        // at cycle 5 increments qualityScores[63][5].
        int[][] qualityScores = new int[127][maxReadLength];
        List<SAMSequenceRecord> seqs = firstRecord.getHeader().getSequenceDictionary().getSequences();
        iterator.close();
        iterator = fileReader.iterator();
        List<String> samFileReferenceName = new ArrayList<String>();
        for (SAMSequenceRecord sequenceRecord : seqs) {
            // Each name is stored at its dictionary index, so list positions match reference
            // indices; ArrayList.add throws if an index exceeds the current size, so sequences
            // must arrive in index order.
            samFileReferenceName.add(sequenceRecord.getSequenceIndex(), sequenceRecord.getSequenceName());
        }
        String[] samRefStringArray = samFileReferenceName.toArray(new String[samFileReferenceName.size()]);
        List<String> genRefList = Arrays.asList(references);
        int[][] coordinateData = new int[samRefStringArray.length][];
        for (int i = 0; i < samRefStringArray.length; i++) {
            String refString = samRefStringArray[i];
            // indexOf returns -1 for a BAM reference absent from references, and the lookup below
            // then throws.
            int genRefIndex = genRefList.indexOf(refString);
            // Bin count is the ceiling of length over bin size: length 1000 with bin size 100
            // gives 999/100+1 = 10 bins, length 1001 gives 11.
            int binLength = ((referenceLengths[genRefIndex] - 1) / sublocationBinSize) + 1;
            coordinateData[i] = new int[binLength];
        }
        // Rows 0 to 4 count A, T, C, G and N per cycle; any other base letter is not counted.
        int[][] sequenceData = new int[5][maxReadLength];
        int readCount = 0;
        while (iterator.hasNext()) {
            SAMRecord record = iterator.next();
            if (!record.getReadUnmappedFlag()) {
                byte[] readBases = record.getReadBases();
                byte[] baseQualities = record.getBaseQualities();
                // A read longer than any before widens the per-cycle arrays.
                if (readBases.length > maxReadLength) {
                    maxReadLength = readBases.length;
                    for (int row = 0; row < sequenceData.length; row++) {
                        // Arrays.copyOf pads with zeros, so earlier counts keep their columns.
                        sequenceData[row] = Arrays.copyOf(sequenceData[row], maxReadLength);
                    }
                    for (int row = 0; row < qualityScores.length; row++) {
                        qualityScores[row] = Arrays.copyOf(qualityScores[row], maxReadLength);
                    }
                }
                if (!record.getReadNegativeStrandFlag()) {
                    for (int i = 0; i < readBases.length; i++) {
                        if (readBases[i] == 'A') {
                            sequenceData[0][i]++;
                        } else if (readBases[i] == 'T') {
                            sequenceData[1][i]++;
                        } else if (readBases[i] == 'C') {
                            sequenceData[2][i]++;
                        } else if (readBases[i] == 'G') {
                            sequenceData[3][i]++;
                        } else if (readBases[i] == 'N') {
                            sequenceData[4][i]++;
                        }
                    }
                    for (int i = 0; i < baseQualities.length; i++){
                    	qualityScores[baseQualities[i] + 33][i]++;
                    }
                } else {
                    // Reverse-strand bases are complemented (A to T, C to G) and placed at the
                    // mirrored cycle, so for a 100-base read index 0 lands in cycle 99.
                    for (int i = 0; i < readBases.length; i++) {
                        if (readBases[i] == 'A') {
                            sequenceData[1][(readBases.length - i - 1)]++;
                        } else if (readBases[i] == 'T') {
                            sequenceData[0][(readBases.length - i - 1)]++;
                        } else if (readBases[i] == 'C') {
                            sequenceData[3][(readBases.length - i - 1)]++;
                        } else if (readBases[i] == 'G') {
                            sequenceData[2][(readBases.length - i - 1)]++;
                        } else if (readBases[i] == 'N') {
                            sequenceData[4][(readBases.length - i - 1)]++;
                        }
                    }
                    for (int i = 0; i < baseQualities.length; i++){
                    	// Qualities are mirrored by the same cycle formula but need no complement.
                    	qualityScores[baseQualities[i] + 33][(readBases.length - i - 1)]++;
                    }
                }
                // The bin comes from the 1-based alignment start: a start of 250 with bin size 100
                // gives 249/100 = bin 2.
                coordinateData[samFileReferenceName.indexOf(record.getReferenceName())][(record.getAlignmentStart() - 1) / sublocationBinSize]++;
                readCount++;
            }
            // Progress is estimated, not measured: each record, mapped or not, adds three times
            // its attribute size, and the percentage is clamped at 100.
            estimatedBytesRead += record.getAttributesBinarySize() * 3;
            long percent = (estimatedBytesRead * 100L) / bamFileLength;
            if (percent > 100) {
                percent = 100;
            }
            progressBar.setValue((int) percent);
        }
        iterator.close();
        fileReader.close();
        // Callers must cast by position; readCount is boxed as an Integer.
        return new Object[]{readCount, samRefStringArray, coordinateData, sequenceData, qualityScores};
    }
}

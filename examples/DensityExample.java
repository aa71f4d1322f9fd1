/*
 * Reads a BAM path, a bin size and name=length reference pairs from the command line, and passes
 * them with a progress bar to CustomBAMMethods.makeDensityFromFile. It then prints the five result
 * slots: mapped-read count, names, bins per reference, base rows and non-empty quality rows.
 */
import java.io.File;
import java.util.Arrays;

import javax.swing.JProgressBar;

import belbemex.CustomBAMMethods;

// Prints the densities of a BAM file: DensityExample reads.bam 100 chr1=1000 chr2=1001.
public class DensityExample {

    public static void main(String[] args) {
        // Needs at least two arguments; every argument after the bin size becomes one reference
        // entry.
        String[] references = new String[args.length - 2];
        int[] referenceLengths = new int[args.length - 2];
        for (int i = 0; i < references.length; i++) {
            // An argument without '=' leaves pair with one element, so pair[1] throws.
            String[] pair = args[i + 2].split("=");
            references[i] = pair[0];
            referenceLengths[i] = Integer.parseInt(pair[1]);
        }
        JProgressBar progressBar = new JProgressBar();
        Object[] result = CustomBAMMethods.makeDensityFromFile(new File(args[0]), Integer.parseInt(args[1]),
                references, referenceLengths, progressBar);
        String[] names = (String[]) result[1];
        int[][] bins = (int[][]) result[2];
        int[][] bases = (int[][]) result[3];
        int[][] qualities = (int[][]) result[4];
        System.out.println("Mapped reads: " + result[0]);
        System.out.println("References: " + Arrays.toString(names));
        for (int i = 0; i < names.length; i++) {
            System.out.println("Bins of " + names[i] + ": " + Arrays.toString(bins[i]));
        }
        for (int i = 0; i < bases.length; i++) {
            System.out.println("Base " + "ATCGN".charAt(i) + ": " + Arrays.toString(bases[i]));
        }
        for (int row = 0; row < qualities.length; row++) {
            if (Arrays.stream(qualities[row]).sum() > 0) {
                // Rows are indexed by the quality character's code, so subtracting 33 gives the
                // score, e.g. row 73 ('I') prints as Q40.
                System.out.println("Quality Q" + (row - 33) + ": " + Arrays.toString(qualities[row]));
            }
        }
        System.out.println("Progress: " + progressBar.getValue());
    }
}

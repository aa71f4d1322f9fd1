/*
 * Tests makeDensityFromFile on small BAM files that the bam helper builds in a temporary folder
 * from inline SAM lines under a fixed two-reference header. Each test checks the returned count,
 * names and arrays, or the progress bar's final value.
 */
package belbemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.swing.JProgressBar;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomBAMMethodsTest {

    /**
     * The folder is removed after each test; newFile fails on an existing name, so bam can run
     * once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Writes the SAM lines, under a header of chr1 (1000) and chr2 (1001), to a BAM file.
    private File bam(String... reads) throws Exception {
        String sam = "@HD\tVN:1.4\n@SQ\tSN:chr1\tLN:1000\n@SQ\tSN:chr2\tLN:1001\n" + String.join("\n", reads) + "\n";
        SAMFileReader reader = new SAMFileReader(new ByteArrayInputStream(sam.getBytes("US-ASCII")));
        reader.setValidationStringency(SAMFileReader.ValidationStringency.LENIENT);
        File file = folder.newFile("reads.bam");
        // Passing true as presorted keeps records in the given order; the file is complete only
        // after close.
        SAMFileWriter writer = new SAMFileWriterFactory().makeBAMWriter(reader.getFileHeader(), true, file);
        for (SAMRecord record : reader) {
            writer.addAlignment(record);
        }
        writer.close();
        return file;
    }

    @Test
    public void countsMappedReadsBinsBasesAndQualities() throws Exception {
        File file = bam("r1\t0\tchr1\t100\t60\t4M\t*\t0\t0\tACGT\tIIII",
                "r2\t16\tchr1\t101\t60\t4M\t*\t0\t0\tAACN\t!+5?",
                "r3\t4\t*\t0\t0\t*\t*\t0\t0\tGGGG\t++++",
                "r4\t0\tchr2\t995\t60\t6M\t*\t0\t0\tGGGGGG\t555555");
        // Bin size 100 over lengths 1000 and 1001 gives 10 and 11 bins; chr2 is passed first, yet
        // chr1 is expected first.
        Object[] result = CustomBAMMethods.makeDensityFromFile(file, 100, new String[]{"chr2", "chr1"},
                new int[]{1001, 1000}, new JProgressBar());
        assertEquals(3, result[0]);
        assertArrayEquals(new String[]{"chr1", "chr2"}, (String[]) result[1]);
        int[][] bins = (int[][]) result[2];
        // r1 at 100 and r2 at 101 land in bins 0 and 1, matching (start - 1) / 100, and r4 at 995
        // lands in bin 9 of chr2.
        assertArrayEquals(new int[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 0}, bins[0]);
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0}, bins[1]);
        // Rows A, T, C, G, N; r2 is complemented and mirrored, r3 is unmapped and r4 is longer than r1.
        assertArrayEquals(new int[][]{{1, 0, 0, 0, 0, 0}, {0, 0, 1, 2, 0, 0}, {0, 1, 0, 0, 0, 0}, {1, 2, 2, 1, 1, 1},
                {1, 0, 0, 0, 0, 0}},
                (int[][]) result[3]);
        int[][] qualities = (int[][]) result[4];
        // Reversing r2's "!+5?" puts '!' (33) at position 3, '+' (43) at 2 and '?' (63) at 0,
        // while r4's '5' (53) adds to all six.
        assertArrayEquals(new int[]{0, 0, 0, 1, 0, 0}, qualities[33]);
        assertArrayEquals(new int[]{0, 0, 1, 0, 0, 0}, qualities[43]);
        assertArrayEquals(new int[]{1, 2, 1, 1, 1, 1}, qualities[53]);
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0}, qualities[63]);
        assertArrayEquals(new int[]{1, 1, 1, 1, 0, 0}, qualities[73]);
    }

    @Test
    public void capsProgressAt100() throws Exception {
        // A 20000-character optional tag enlarges the file; with the bar's maximum at 1000, the
        // value is expected to stop at 100.
        File file = bam("r1\t0\tchr1\t1\t60\t4M\t*\t0\t0\tACGT\tIIII\tXX:Z:" + "A".repeat(20000));
        JProgressBar progressBar = new JProgressBar(0, 1000);
        CustomBAMMethods.makeDensityFromFile(file, 100, new String[]{"chr1", "chr2"}, new int[]{1000, 1001},
                progressBar);
        assertEquals(100, progressBar.getValue());
    }
}

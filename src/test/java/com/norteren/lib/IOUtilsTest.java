/*
 * JUnit tests of the IOUtils file helpers, each working inside a TemporaryFolder that JUnit
 * creates fresh for every test and deletes afterwards. The tests round-trip text and bytes through
 * streams and files. They copy, expand, test and delete a small tree built by tree(), and count
 * its files, sizes and folders with and without a filter. The last test checks how sortFiles
 * orders names, dates and sizes with folders placed first or not.
 */
package com.norteren.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IOUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** root/a.txt (3 bytes), root/sub/b.bin (5 bytes), root/sub/deeper/c.txt (1 byte), root/empty/ */
    private File tree() throws Exception {
        // The tree holds three files of 9 bytes in all, and four folders if root itself is
        // counted, which the counts below rely on.
        File root = tmp.newFolder("root");
        IOUtils.writeStringToFile(new File(root, "a.txt"), "abc", "UTF-8");
        new File(root, "sub/deeper").mkdirs();
        IOUtils.writeBytesToFile(new File(root, "sub/b.bin"), new byte[] {1, 2, 3, 4, 5});
        IOUtils.writeStringToFile(new File(root, "sub/deeper/c.txt"), "c", "UTF-8");
        new File(root, "empty").mkdir();
        return root;
    }

    @Test
    public void streamsAndTextFiles() throws Exception {
        File file = tmp.newFile();
        IOUtils.writeStringToFile(file, "Größe µA", "UTF-8");
        assertEquals("Größe µA", IOUtils.readInputStreamToString(new FileInputStream(file), "UTF-8"));
        assertEquals("reader text", IOUtils.readerToString(new StringReader("reader text")));

        // The cast wraps, so bytes run 0..127 then -128..-1 over and over, and a lost or reordered
        // chunk fails the array compare.
        byte[] big = new byte[40000];
        for (int i = 0; i < big.length; i++)
            big[i] = (byte) i;
        IOUtils.writeBytesToFile(file, big);
        assertArrayEquals(big, IOUtils.readStream(new FileInputStream(file)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copyStream returns how many bytes it moved, here all 40000.
        assertEquals(big.length, IOUtils.copyStream(new ByteArrayInputStream(big), out));
        assertArrayEquals(big, out.toByteArray());
    }

    @Test
    public void foldersCopyExpandAndDelete() throws Exception {
        File root = tree();
        // copy/of does not exist yet, so copyFolder must create missing parents; the empty folder
        // must be copied too.
        File copy = new File(tmp.getRoot(), "copy/of/root");
        IOUtils.copyFolder(root, copy);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5},
                IOUtils.readStream(new FileInputStream(new File(copy, "sub/b.bin"))));
        assertTrue(new File(copy, "empty").isDirectory());
        // Missing parents new/parent must likewise be created for a single file.
        File single = new File(tmp.getRoot(), "new/parent/a.txt");
        IOUtils.copyFile(new File(root, "a.txt"), single);
        assertEquals("abc", IOUtils.readInputStreamToString(new FileInputStream(single), "UTF-8"));

        List<File> files = new ArrayList<>();
        // Without folders, sub expands to b.bin and c.txt only; with them it also yields sub,
        // listed first, and deeper, for 4 entries.
        IOUtils.expandFolders(Arrays.asList(new File(copy, "sub")), files, false);
        assertEquals(2, files.size());
        List<File> withFolders = new ArrayList<>();
        IOUtils.expandFolders(Arrays.asList(new File(copy, "sub")), withFolders, true);
        assertEquals(new File(copy, "sub"), withFolders.get(0));
        assertEquals(4, withFolders.size());

        // A file at any depth under root counts, one in the copy does not, and neither does root
        // itself.
        assertTrue(IOUtils.isDownTheTree(root, new File(root, "sub/deeper/c.txt")));
        assertFalse(IOUtils.isDownTheTree(root, new File(copy, "a.txt")));
        assertFalse(IOUtils.isDownTheTree(root, root));

        // The folder itself goes along with its contents.
        IOUtils.deleteFolder(copy);
        assertFalse(copy.exists());
    }

    @Test
    public void countingFilesSizesAndFolders() throws Exception {
        File root = tree();
        assertEquals(3, IOUtils.countFiles(root));
        assertEquals(9, IOUtils.countFilesSize(root));
        IOUtils.FileCounts all = IOUtils.countFilesAndFolders(root, null);
        assertEquals(3, all.numFiles);
        assertEquals(4, all.numFolders);
        // The filter rejects sub and with it everything beneath, leaving a.txt plus the folders
        // root and empty.
        IOUtils.FileCounts txt = IOUtils.countFilesAndFolders(root,
                f -> f.isDirectory() ? !f.getName().equals("sub") : f.getName().endsWith(".txt"));
        assertEquals(1, txt.numFiles);
        assertEquals(2, txt.numFolders);
    }

    @Test
    public void sortingByNameDateAndSizeWithFoldersFirst() throws Exception {
        File root = tmp.newFolder();
        File big = new File(root, "B.bin");
        File small = new File(root, "a.bin");
        File folder = new File(root, "c");
        IOUtils.writeBytesToFile(big, new byte[10]);
        IOUtils.writeBytesToFile(small, new byte[1]);
        folder.mkdir();
        big.setLastModified(2000000000000L);
        small.setLastModified(1000000000000L);
        folder.setLastModified(1500000000000L);

        // Names compare case-sensitively, so B.bin sorts before a.bin; folder c falls last when
        // folders are not put first.
        File[] files = {small, folder, big};
        IOUtils.sortFiles(files, IOUtils.SORT_BY_NAME, true, false);
        assertArrayEquals(new File[] {big, small, folder}, files);
        // Descending by date gives big, then folder, then small, with the folder ranked among the
        // files.
        IOUtils.sortFiles(files, IOUtils.SORT_BY_DATE, false, false);
        assertArrayEquals(new File[] {big, folder, small}, files);
        // With folders first the folder leads, then the files by size, 1 byte then 10.
        IOUtils.sortFiles(files, IOUtils.SORT_BY_SIZE, true, true);
        assertArrayEquals(new File[] {folder, small, big}, files);
        // Descending case-sensitive names put a.bin before B.bin, again after the folder.
        IOUtils.sortFiles(files, IOUtils.SORT_BY_NAME, false, true);
        assertArrayEquals(new File[] {folder, small, big}, files);
    }
}

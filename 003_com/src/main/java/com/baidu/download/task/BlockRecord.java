/*
 * Keeps one int per block in memory and rewrites the whole array to a small text file after every
 * change, so progress survives restarts. The constructor either deletes an existing file or loads
 * it, and setBlock writes the file synchronously under the object lock.
 */
package com.baidu.download.task;

import android.util.SparseIntArray;

import com.baidu.download.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;

class BlockRecord {

    private final File file;
    private final int blockCount;
    private int[] blocks;

    /**
     * blockSize sizes the array, while blockCount bounds the indices that setBlock and getBlock
     * accept. With reset true an existing record is deleted and every block starts at 0.
     */
    BlockRecord(String path, int blockCount, int blockSize, boolean reset) {
        this.blockCount = blockCount;
        file = new File(path);
        blocks = new int[blockSize];
        if (file.exists()) {
            if (reset) {
                file.delete();
            } else {
                load(file);
            }
        }
    }

    //save file 0|-1|-1
    private void save() {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file, false);
            StringBuilder builder = new StringBuilder();
            // Each value is written in decimal followed by '|', so {0,-1,-1} becomes "0|-1|-1|".
            for (int block : blocks) {
                builder.append(String.valueOf(block));
                builder.append("|");
            }
            fout.write(builder.toString().getBytes());
            FileChannel channel = fout.getChannel();
            // force(true) flushes data and metadata, so the value written by setBlock is kept if
            // the process dies right afterwards.
            channel.force(true);
            channel.close();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void setBlock(int key, int value) {
        synchronized (this) {
            if (key >= 0 && key < blockCount) {
                blocks[key] = value;
                save();
            } else {
                Logger.error("setByte:out of range");
            }
        }
    }

    /**
     * Each entry goes through setBlock, so the file is rewritten once per entry.
     */
    void setBlocks(SparseIntArray data) {
        for (int i = 0; i < data.size(); i++) {
            setBlock(data.keyAt(i), data.valueAt(i));
        }
    }

    int getBlock(int key) {
        if (key >= 0 && key < blockCount) {
            return blocks[key];
        }
        Logger.error("getByte:out of range");

        // An out-of-range key reads as 0 instead of throwing.
        return 0;
    }

    private void load(File file) {
        FileInputStream reader = null;
        try {
            reader = new FileInputStream(file);
            // Only one read of up to 1024 bytes is taken. A file that fills the whole buffer is
            // rejected and every block stays at 0.
            byte[] result = new byte[1024];
            int len = reader.read(result);
            if (len <= 0) {  //文件为空
                return;
            }
            if (len >= 1024) {
                Logger.error("readFile large file,len=%d", len);
                return;
            }
            result = Arrays.copyOf(result, len);
            // split drops the trailing empty piece, so "0|-1|-1|" gives three values for blocks 0
            // to 2. A parse failure is printed and keeps the values already set.
            String[] blocksTemp = new String(result).split("\\|");
            int l1 = blocksTemp.length;
            int l2 = blocks.length;
            if (l1 > l2) {
                Logger.error("readFile len error:l1=%d,l2=%d", l1, l2);
                return;
            }
            for (int i = 0; i < l1; i++) {
                blocks[i] = Integer.parseInt(blocksTemp[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void delete() {
        synchronized (this) {
            file.delete();
        }
    }
}

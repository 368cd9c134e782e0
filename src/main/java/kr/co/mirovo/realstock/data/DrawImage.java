/*
 * Tracks which PACKET_SIZE_IMAGE-byte chunks of one payload have arrived: Blockinit sizes one flag
 * per chunk, SetBlock marks chunks, and IsOK reports completion and restamps m_CreateDate.
 */
package kr.co.mirovo.realstock.data;

import java.util.Date;

public class DrawImage {
    public byte nSplit = 0;
    public int bEnd = 0;
    public int fX = 0;
    public int fY = 0;
    public int fWidth = 0;
    public int fHeight = 0;
    public int nDataTotalLen = 0;
    public byte[] Data = null;
    public byte[] Block = null;

    /**
     * Starts 600000 ms (10 minutes) after construction, until IsOK succeeds.
     */
    public Date m_CreateDate = new Date(System.currentTimeMillis() + 600000);

    public DrawImage() {
    }

    /**
     * Rounds up: 10001 bytes gives 3 flags, and 0 or a negative total gives an empty array.
     */
    public void Blockinit(int nDataTotal) {
        int nLen = (nDataTotal / Packets.PACKET_SIZE_IMAGE);
        if (nDataTotal % Packets.PACKET_SIZE_IMAGE > 0) nLen++;

        Block = new byte[Math.max(nLen, 0)];
    }

    /**
     * Percent comes from the marked chunk's index, not from the count of marked chunks: with 3
     * chunks, offset 8000 returns 100 even if earlier chunks are unmarked.
     */
    public int SetBlock(int nNowData) {
        if (Block == null || Block.length == 0) return 0;

        int nIndex = nNowData / Packets.PACKET_SIZE_IMAGE;
        if (nIndex < 0 || nIndex >= Block.length) return 0;

        Block[nIndex] = 1;

        int per = ((nIndex + 1) * 100) / Block.length;
        return per;
    }

    /**
     * A null or empty Block counts as complete.
     */
    public boolean IsOK() {
        boolean bOK = true;
        if (Block != null) {
            for (int i = 0; i < Block.length; i++) {
                if (Block[i] == 0) {
                    bOK = false;
                    break;
                }
            }
        }

        if (bOK) m_CreateDate = new Date(System.currentTimeMillis());
        return bOK;
    }
}

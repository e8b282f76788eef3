/*
 * Loads animation records from a resource stream, along with only the sprite frames those records
 * use. getUsedIndices turns a stage's animation id list into an ascending list of distinct
 * indices. loadAnimations reads a header of record offsets, reads the requested records through
 * readData and skips the others. It then marks in a bit set every frame id and linked frame of the
 * loaded records, and reads only those frames. getSprite resolves a frame id through frameIndex
 * into the static sprites array, and release drops bulk arrays that are no longer needed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import game.GameUtils;
import lt.resource.GRAS;

public final class Animation2 {

    //Sprite frames.
    public static SpriteFrame sprites[];
    public short frameCount;

    protected byte pointBytes[];

    protected int offsets[];
    protected short frameIds[];
    protected short frameLinks[][];
    private short offsetCount;

    protected byte flags[];
    protected int extraOffsets[];
    protected short partIndex[];
    private short partFrames[][];
    private short partCount;

    protected byte partTypes[];
    public short partStarts[];
    private short segmentCount;
    public byte segmentTypes[];
    public short segments[];
    private short nodeCount;

    protected byte nodeFlags[]; // five bytes per entry
    protected short nodes[]; // four shorts per box
    private short edgeCount;

    protected short edges[]; // four shorts per hit box
    private short boxCount;

    protected short frameIndex[]; // index into sprites for each frame id
    private short hitCount;

    protected short hits[];

    private short dataSize;

    /**
     * Reads one record in fixed order: frames, part lists, link lists, offsets, parts, segments,
     * boxes, then per-entry data. Nothing is length-checked, so this order must match the stream
     * exactly or every later read is misaligned.
     */
    private void readData(DataInputStream dis) throws IOException {
        int i, j;
        /** FRAMES */
        frameCount = dis.readShort();
        frameIds = new short[frameCount];
        frameIndex = new short[frameCount];
        partFrames = new short[frameCount][];
        frameLinks = new short[frameCount][];
        for (i = 0; i < frameCount; i++) {
            frameIds[i] = dis.readShort();
            frameIndex[i] = frameIds[i];
        }
        for (i = 0; i < frameCount; i++) {
            partFrames[i] = new short[dis.readShort()];
            for (j = 0; j < partFrames[i].length; j++) {
                partFrames[i][j] = dis.readShort();
            }
        }
        for (i = 0; i < frameCount; i++) {
            // Link counts are a signed byte, so a count above 127 reads as negative and the
            // allocation throws.
            frameLinks[i] = new short[dis.readByte()];
            for (j = 0; j < frameLinks[i].length; j++) {
                frameLinks[i][j] = dis.readShort();
            }
        }

        /** OFFSETS */
        offsetCount = dis.readShort();
        offsets = new int[offsetCount];
        for (i = 0; i < offsetCount; i++) {
            offsets[i] = dis.readInt();
        }

        /** PARTS */
        partCount = dis.readShort();
        // Two bytes per part.
        pointBytes = new byte[partCount << 1];
        GRAS.read(dis, pointBytes);
        flags = new byte[partCount];
        GRAS.read(dis, flags);
        partIndex = new short[partCount + 1];
        for (i = 0; i < partIndex.length; i++) {
            partIndex[i] = dis.readShort();
        }
        /** AFTER_PARTS */
        segmentCount = dis.readShort();
        extraOffsets = new int[segmentCount];
        for (i = 0; i < segmentCount; i++) {
            extraOffsets[i] = dis.readInt();
        }
        nodeCount = dis.readShort();
        partTypes = new byte[nodeCount];
        GRAS.read(dis, partTypes);
        segmentTypes = new byte[nodeCount];
        GRAS.read(dis, segmentTypes);

        partStarts = new short[nodeCount + 1];
        for (i = 0; i < partStarts.length; i++) {
            partStarts[i] = dis.readShort();
        }
        edgeCount = dis.readShort();
        // Two shorts per edge, read as a flat array.
        segments = new short[edgeCount << 1];
        for (i = 0; i < segments.length; i++) {
            segments[i] = dis.readShort();
        }

        /** BOXES */
        boxCount = dis.readShort();
        hitCount = dis.readShort();
        nodes = new short[boxCount << 2];
        edges = new short[hitCount << 2];
        for (i = 0; i < nodes.length; i++) {
            nodes[i] = dis.readShort();
        }
        for (i = 0; i < edges.length; i++) {
            edges[i] = dis.readShort();
        }

        dataSize = dis.readShort();
        // Five bytes for each of the dataSize entries.
        nodeFlags = new byte[dataSize * 5];
        GRAS.read(dis, nodeFlags);


        /** VFRAMES */
        if (hits == null) {
            hits = new short[frameCount];
        }
        short[] data = new short[frameCount];
        System.arraycopy(hits, 0, data, 0, frameCount);
    }

    /**
     * In-place bubble sort: each pass carries the smallest remaining value down to position i - 1.
     */
    private static void sortAscending(int array[]) {
        for (int i = 1; i < array.length; i++) {
            for (int j = (array.length - 1); j >= i; j--) {
                if (array[j] < array[j - 1]) {
                    int t = array[j - 1];
                    array[j - 1] = array[j];
                    array[j] = t;
                }
            }
        }
    }

    /**
     * Duplicate ids collapse because each id only sets a bit. For example, ids {5, 70, 5} set bit
     * 5 of word 0 and bit 6 of word 1, the counting pass finds 2, and the result is {5, 70}.
     */
    public static int[] getUsedIndices(int stage) {
        int i;
        int count;
        // One word per 64 animations plus one more, so an animationCount of 128 gives 3 words.
        long[] used = new long[(GameData2.animationCount / 64) + 1]; // 64-bit array
        for (i = 0; i < used.length; i++) {
            used[i] = 0L;
        }

        for (i = GameData2.levelAnimations[stage].length - 1; i >= 0; i--) {
            short id = GameData2.levelAnimations[stage][i];
            used[id / 64] |= (1L << (id % 64));
        }

        count = 0;
        for (i = 0; i < GameData2.animationCount; i++) {
            if ((used[i / 64] & (1L << (i % 64))) != 0L) {
                count++;
            }
        }

        int[] indices = new int[count];


        count = 0;
        for (i = 0; i < GameData2.animationCount; i++) {
            if ((used[i / 64] & (1L << (i % 64))) != 0L) {
                indices[count] = i;
                count++;
            }
        }
        return indices;
    }

    public static Animation2[] loadAnimations(String fileName, int indices[],
            Animation2 animations[], SpriteFrame spriteFrames[]) {
        // The stream holds two counts, tmpLen + 1 record offsets and the records, then tmpLen2 + 1
        // frame offsets and the frames.
        DataInputStream dis = new DataInputStream(GameUtils.openResource(fileName));
        try {
            long[] usedFrames = new long[(spriteFrames.length / 64) + 1]; // 64-bit array
            int i, j = 0, k;
            short tmpLen = dis.readShort();
            short tmpLen2 = dis.readShort();
            int[] offsets = new int[tmpLen + 1];
            for (i = 0; i < offsets.length; i++) {
                offsets[i] = dis.readInt();
            }
            // Sorting is required because the loop below matches indices in stream order with a
            // single cursor j.
            sortAscending(indices);
            for (i = 0, j = 0; i < animations.length; i++) {
                // With indices {2, 5}, slot 2 is read and j becomes 1, then slot 5 is read and j
                // stays 1.
                if (indices.length > 0 && i == indices[j]) {
                    animations[i] = new Animation2();

                    animations[i].readData(dis);
                    System.out.println("LoadAni >>>>>>>>>>>>> anim[" + i + "]");

                    j++;
                    // Clamping keeps indices[j] in range after the last match, so the comparison
                    // never reads past the array.
                    if (j >= indices.length - 1) {
                        j = indices.length - 1;
                    }
                } else if (i < tmpLen) {
                    dis.skipBytes(offsets[i + 1] - offsets[i]);
                }
            }

            offsets = new int[tmpLen2 + 1];
            for (i = 0; i < offsets.length; i++) {
                offsets[i] = dis.readInt();
            }
            // Each loaded record marks its frames and links; the inner loop only prints them.
            for (i = 0; i < indices.length; i++) {
                animations[indices[i]].markUsed(usedFrames);
                for (k = 0; k < animations[indices[i]].frameIds.length; k++) {
                    System.out.print("anim[" + indices[i] + "]" + animations[indices[i]].frameIds[k] + "\n");
                }
            }
            // The loop is bounded by both the array length and the offset count. Skipping each
            // unmarked frame keeps the stream aligned with the next one.
            for (i = 0; i < spriteFrames.length && i < offsets.length - 1; i++) {
                if ((usedFrames[i / 64] & (1L << (i % 64))) != 0L) {
                    spriteFrames[i] = SpriteFrame.read(dis);
                } else {
                    dis.skipBytes(offsets[i + 1] - offsets[i]);
                }
            }

            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                dis.close();
            } catch (IOException ex) {
            }
        }
        return animations;
    }

    /**
     * Linear search for the slot whose frame id equals index. If no slot matches, vframeId ends at
     * frameCount and the frameIndex lookup throws.
     */
    protected final SpriteFrame getSprite(int index) {
        int vframeId;
        for (vframeId = 0; ((vframeId < frameCount) && (frameIds[vframeId] != index)); vframeId++) {
        }
        return sprites[frameIndex[vframeId]];
    }

    /**
     * frameIds, frameIndex, frameLinks, partIndex, partStarts and hits are kept, so getSprite and
     * markUsed still work after this.
     */
    public final void release() {
        /** OFFSET */
        offsets = null;

        /** PARTS */
        pointBytes = null;
        flags = null;
        extraOffsets = null;
        partTypes = null;
        segmentTypes = null;
        segments = null;

        /** BOXES */
        nodes = null;
        edges = null;
        nodeFlags = null;

    }

    /**
     * For example, frame id 70 sets bit 6 of word 1. The caller's array needs a word for the
     * largest id, including linked ids.
     */
    public final void markUsed(long[] used) {
        for (int i = 0; i < frameIds.length; i++) {
            used[frameIds[i] / 64] |= (1L << (frameIds[i] % 64));
            for (int j = 0; j < frameLinks[i].length; j++) {
                used[frameLinks[i][j] / 64] |= (1L << (frameLinks[i][j] % 64));
            }
        }
    }
}

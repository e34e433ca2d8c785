/*
 * Asks an ordered list of ImageHeaderParser instances, one at a time, for an image's orientation
 * or type, and returns the first answer that is not the "not found" value (-1 or UNKNOWN). The two
 * stream methods wrap a stream without mark support in a RecyclableBufferedInputStream drawing on
 * the given ArrayPool. They mark the stream once and reset it after every parser, so each parser
 * reads from the same start. A null source gives the "not found" value at once.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public abstract class a_2 {
    /**
     * Returns -1 when the list is empty or every parser returns -1; if the second of three parsers
     * returns 6, the third is never called.
     */
    public static int a(List list, InputStream inputstream, ArrayPool bytearraypool)
        throws IOException
    {
        if (inputstream == null)
        {
            return -1;
        }
        if (!inputstream.markSupported())
        {
            inputstream = new RecyclableBufferedInputStream(inputstream, bytearraypool);
        }
        // Once more than 0x500000 bytes are read past this mark, the mark may be lost and reset
        // may throw IOException.
        inputstream.mark(0x500000);
        int j = list.size();
        int i = 0;
        while (i < j) 
        {
            ImageHeaderParser parser = (ImageHeaderParser) list.get(i);
            int k;
            try
            {
                k = parser.getOrientation(inputstream, bytearraypool);
            }
            catch (Throwable throwable)
            {
                // Rewind the stream before passing the failure on
                inputstream.reset();
                throw throwable;
            }
            if (k != -1)
            {
                // Resetting before returning leaves the stream at the marked start for later
                // readers.
                inputstream.reset();
                return k;
            }
            // Rewinding on a miss lets the next parser read from the start, not from where the
            // previous parser stopped.
            inputstream.reset();
            i++;
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType b(List list, InputStream inputstream, ArrayPool bytearraypool)
        throws IOException
    {
        if (inputstream == null)
        {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputstream.markSupported())
        {
            inputstream = new RecyclableBufferedInputStream(inputstream, bytearraypool);
        }
        inputstream.mark(0x500000);
        int j = list.size();
        int i = 0;
        while (i < j) 
        {
            ImageHeaderParser parser = (ImageHeaderParser) list.get(i);
            ImageHeaderParser.ImageType imagetype;
            ImageHeaderParser.ImageType unknown;
            try
            {
                imagetype = parser.getType(inputstream);
                unknown = ImageHeaderParser.ImageType.UNKNOWN;
            }
            catch (Throwable throwable)
            {
                // Rewind the stream before passing the failure on
                inputstream.reset();
                throw throwable;
            }
            if (imagetype != unknown)
            {
                inputstream.reset();
                return imagetype;
            }
            inputstream.reset();
            i++;
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static ImageHeaderParser.ImageType c(List list, ByteBuffer bytebuffer)
        throws IOException
    {
// A null buffer returns UNKNOWN without asking any parser.
label0:
        {
            if (bytebuffer != null)
            {
                break label0;
            }
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // There is no mark or reset here, so whether later parsers see the buffer from its start
        // depends on how each getType treats the buffer's position.
        int j = list.size();
        int i = 0;
        while (i < j) 
        {
            ImageHeaderParser.ImageType imagetype = ((ImageHeaderParser) list.get(i)).getType(bytebuffer);
            if (imagetype != ImageHeaderParser.ImageType.UNKNOWN)
            {
                return imagetype;
            }
            i++;
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}

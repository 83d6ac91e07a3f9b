/*
 * Static helpers that read a whole file into memory or copy it to a caller's stream or writer in
 * 4096-unit chunks. Each method opens the file itself and closes it in a finally block. Each
 * operation has two forms: one passes FileNotFoundException and IOException on, while the NoThrow
 * form swallows them and reports failure through its return value. The caller's destination is
 * only written to, never flushed or closed here.
 */
package zalroto.powerj.servlet;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

public class FileUtil
{
    /*
     * Reads named file and returns the contents in a StringBuffer.
     */
    public static StringBuffer readFile(String filename) throws FileNotFoundException, IOException
    {
        // The StringWriter collects the text, and getBuffer hands back its own backing buffer
        // rather than a copy.
        StringWriter w = new StringWriter();
        Writer out = w;
        FileReader in = null;
        try
        {
            char[] buffer = new char[4096];
            int len;
            in = new FileReader(filename);
            // read returns -1 at end of file and may fill fewer than 4096 chars, so only the first
            // len chars are written.
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
        }
        finally
        {
            // in stays null if the FileReader constructor threw, so this guard avoids a
            // NullPointerException inside finally.
            if (in != null)
                in.close();
        }

        return w.getBuffer();
    }

    /*
     * Reads named file and returns the contents in a StringBuffer
     */
    public static StringBuffer readFileNoThrow(String filename)
    {
        // If the file cannot be opened, an empty buffer is returned; if reading fails midway, the
        // text read so far is returned with no sign of the error.
        StringWriter w = new StringWriter();
        Writer out = w;
        try
        {
            FileReader in = null;
            try
            {
                char[] buffer = new char[4096];
                int len;
                in = new FileReader(filename);
                while ((len = in.read(buffer)) != -1)
                    out.write(buffer, 0, len);
            }
            finally
            {
                // An IOException from close is also caught by the outer handlers below.
                if (in != null)
                    in.close();
            }
        }
        catch (FileNotFoundException e)
        {
            /* Ignore */
        }
        catch (IOException e)
        {
            /* Ignore */
        }

        return w.getBuffer();
    }

    /*
     * Copy named file into specified stream.
     */
    public static void copyFileToStream(String filename, OutputStream out) throws FileNotFoundException, IOException
    {
        FileInputStream in = null;
        try
        {
            byte[] buffer = new byte[4096];
            int len;
            in = new FileInputStream(filename);
            // Bytes are copied unchanged, with no charset decoding, unlike the Reader-based
            // methods.
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
        }
        finally
        {
            if (in != null)
                in.close();
        }
    }

    /*
     * Copy named file into specified stream. Ignore exceptions, return false if
     * there was an error
     */
    public static boolean copyFileToStreamNoThrow(String filename, OutputStream out)
    {
        try
        {
            FileInputStream in = null;
            try
            {
                byte[] buffer = new byte[4096];
                int len;
                in = new FileInputStream(filename);
                while ((len = in.read(buffer)) != -1)
                    out.write(buffer, 0, len);
                // The return value is set before finally runs, so if close then throws, the outer
                // catch turns the result into false even though every byte was written.
                return true;
            }
            finally
            {
                if (in != null)
                    in.close();
            }
        }
        catch (FileNotFoundException e)
        {
            // A missing file and a failure partway through both give false, and out may already
            // hold part of the file.
            return false;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /*
     * Copy named file into specified writer.
     */
    public static void copyFileToWriter(String filename, Writer out) throws FileNotFoundException, IOException
    {
        FileReader in = null;
        try
        {
            char[] buffer = new char[4096];
            int len;
            in = new FileReader(filename);
            // FileReader decodes with the platform default charset, so out receives decoded
            // characters, not raw bytes.
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
        }
        finally
        {
            if (in != null)
                in.close();
        }
    }

    /*
     * Copy named file into specified writer. Ignore exceptions, return false if
     * there was an error
     */
    public static boolean copyFileToWriterNoThrow(String filename, Writer out)
    {
        try
        {
            FileReader in = null;
            try
            {
                char[] buffer = new char[4096];
                int len;
                in = new FileReader(filename);
                while ((len = in.read(buffer)) != -1)
                    out.write(buffer, 0, len);
                return true;
            }
            finally
            {
                if (in != null)
                    in.close();
            }
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
        catch (IOException e)
        {
            return false;
        }
    }

}

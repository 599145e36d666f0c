/*
 * Static helpers for text I/O. They read a Reader, file or URL into one String or a Vector of
 * lines, write a String to a file, and open a Reader on a file or a classpath resource. Classpath
 * paths go through getUrlOfResource, which normalizes slashes and dot segments before asking the
 * class loader. getRootUrl finds the class-path root that holds this package, and getJarName takes
 * the jar file name from it.
 */
package com.telnetor.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URL;
import java.util.Vector;

public class FileTools
{
    /**
     * Marker directory put in front of the path before canonicalizing, so that the resolved path
     * can be cut back to its resource-relative part.
     */
    private static final String NASTY_DOTS = "___NASTY_DOTS___/";

    private FileTools()
    {
    }

    /**
     *
     * @param p_Reader
     * @param p_LineSepOrNull   if null means current platform linebreaks ("\n" for UNIX/linux, "\r\n" for WIN32, etc)
     * @return String not null, maybe "" (empty string)
     */
    public static String getString(Reader p_Reader, String p_LineSepOrNull) throws IOException
    {
        LineNumberReader s_Reader = new LineNumberReader(p_Reader);
        StringBuffer s_Buffer = new StringBuffer();
        String s_Line;
        // Every line, the last one included, gets the separator appended: input a CRLF b with "\n"
        // yields "a\nb\n", and empty input yields "".
        if (null == p_LineSepOrNull) p_LineSepOrNull = System.getProperty("line.separator");
        while (null != (s_Line = s_Reader.readLine()))
        {
            s_Buffer.append(s_Line);
            s_Buffer.append(p_LineSepOrNull);
        }
        // Closing the wrapper also closes the caller's Reader.
        s_Reader.close();
        return s_Buffer.toString();
    }

    /**
     *
     * @param p_Reader
     * @return Vector of Strings without line separators, not null, maybe empty
     * @throws java.io.IOException
     */
    public static Vector<String> getVectorOfStrings(Reader p_Reader) throws IOException
    {
        Vector<String> s_Strings = new Vector();
        LineNumberReader s_Reader = new LineNumberReader(p_Reader);
        String s_Line;
        while (null != (s_Line = s_Reader.readLine()))
        {
            s_Strings.add(s_Line);
        }
        s_Reader.close();
        return s_Strings;
    }

    public static String getString(File p_File, String p_LineSepOrNull) throws IOException, FileNotFoundException
    {
        try (Reader s_Reader = new FileReader(p_File))
        {
            return getString(s_Reader, p_LineSepOrNull);
        }
    }

    public static String getString(URL p_URL, String p_LineSepOrNull) throws IOException
    {
        try (InputStream s_InputStream = p_URL.openStream())
        {
            // Decodes with the platform default charset, as the FileReader variant does.
            return getString(new InputStreamReader(s_InputStream), p_LineSepOrNull);
        }
    }

    public static URL getUrlOfResource(String ResourcePath)
    {
        String ResPath = StringTools.replace(ResourcePath, "\\", "/");
        if (ResPath.startsWith("/"))
        {
            // ClassLoader.getResource takes paths without a leading slash.
            ResPath = ResPath.substring(1);
        }

        // resolve ".." parts below a marker directory; paths leaving it are rejected
        ResPath = NASTY_DOTS + ResPath;
        try
        {
            // Resolves "." and ".." against the current directory: "a/../b.txt" becomes
            // <cwd>/___NASTY_DOTS___/b.txt, while "../b.txt" climbs out of the marker and loses
            // it.
            ResPath = new File(ResPath).getCanonicalPath();
        }
        catch(IOException IoExc)
        {
            return null;
        }
        // A Windows canonical path uses backslashes, so they are turned back into slashes before
        // the marker is searched for.
        ResPath = StringTools.replace(ResPath, "\\", "/");
        if (ResPath.indexOf(NASTY_DOTS) < 0) return null;
        // Keeps only the text after the marker, "b.txt" in that example.
        ResPath = ResPath.substring(ResPath.indexOf(NASTY_DOTS)+NASTY_DOTS.length());

        ClassLoader MyCl = FileTools.class.getClassLoader();
        return MyCl.getResource(ResPath);
    }

    public static void writeStringAsFile(String Filename, String theString) throws IOException
    {
        File theFile = new File(Filename);
        File DirFile = theFile.getParentFile();
        // Creates the parent directories first; the result of mkdirs is not checked, so a failure
        // shows up as an IOException below.
        if (null != DirFile) DirFile.mkdirs();
        try
        {
            // createNewFile does nothing if the file already exists; the FileWriter then truncates
            // it.
            theFile.createNewFile();
            writeStringAsFile(theFile, theString);
        }
        catch(IOException IoExc)
        {
            // Rethrown with the file path appended to the message.
            throw new IOException(IoExc.getMessage() + ": " + theFile.toString());
        }
    }


    public static void writeStringAsFile(File theFile, String theString) throws IOException
    {

        try (FileWriter theWriter = new FileWriter(theFile))
        {
            theWriter.write(theString, 0, theString.length());
        }
    }

    public static Reader getReader(String Filename) throws IOException, FileNotFoundException
    {
        InputStreamReader retValue;

        if (Filename.startsWith("res:"))
        {
            // "res:/com/x.txt" becomes "/com/x.txt", which is looked up as "com/x.txt".
            Filename = Filename.substring(4);
            URL theURL = getUrlOfResource(Filename);
            // Also reached when the path climbs out of the resource root, because getUrlOfResource
            // then returns null.
            if (null == theURL) throw new FileNotFoundException("Resource '" + Filename + "' not found in CLASSPATH");
            InputStream theInputStream = theURL.openStream();
            retValue = new InputStreamReader(theInputStream);
        }
        else
        {
            File theFile = new File(Filename);
            retValue = new FileReader(theFile);
        }
        return retValue;
    }

    public static URL getRootUrl()
    {
        try
        {
            // For example "com/telnetor/tools". The resource URL up to that path is the
            // class-path root, either a directory or "jar:...!/".
            String packageName = FileTools.class.getPackage().getName().replaceAll("\\.", "/");
            String myPackageUrl = FileTools.class.getClassLoader().getResource(packageName).toString();
            // Cuts at the package path: "jar:file:/lib/app.jar!/com/telnetor/tools" gives
            // "jar:file:/lib/app.jar!/".
            myPackageUrl = myPackageUrl.substring(0, myPackageUrl.indexOf(packageName));
            return new URL(myPackageUrl);
        }
        catch(Exception Exc)
        {
        }
        // Reached on any failure, such as getResource returning null when the package directory is
        // not found.
        return null;
    }

    public static String getJarName()
    {
        URL rootUrl = getRootUrl();
        try
        {
            String RootUrlString = rootUrl.toString();
            // Returns null for a directory root, or through the caught NullPointerException when
            // getRootUrl returned null.
            if (! RootUrlString.startsWith("jar:"))
            {
                return null;
            }
            RootUrlString = RootUrlString.substring(0, RootUrlString.indexOf("!/"));
            // "jar:file:/lib/app.jar!/" is cut at "!/" and then after the last slash, giving
            // "app.jar".
            return RootUrlString.substring(1+RootUrlString.lastIndexOf("/"));
        }
        catch(Exception Exc)
        {
        }
        return null;
    }

}

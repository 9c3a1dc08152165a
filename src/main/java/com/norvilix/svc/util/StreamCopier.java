package com.norvilix.svc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 스트림과 파일을 복사하는 유틸리티.
 */
public class StreamCopier
{
    /**
     * in에서 읽어 out에 copy한다.
     * @param in 원본
     * @param out 대상
     * @return 복사한 bytes
     * @throws IOException on error
     */
	public static long copy(InputStream in, OutputStream out) throws IOException
	{
		// Reads until EOF; neither stream is closed or flushed here, so the caller owns both.
		long n = 0;

		byte[] buffer = new byte[8 * 1024];
		// A read of 0 bytes is allowed and only loops again; just -1 ends the copy.
		for (int bytesRead; (bytesRead = in.read(buffer)) != -1;)
		{
			out.write(buffer, 0, bytesRead);
			n += bytesRead;
		}
		return n;
	}

	/**
	 * r에서 읽어 w에 copy한다.
     * @param r 원본
     * @param w 대상
     * @return 복사한 chars
	 * @throws IOException on error
	 */
	public static long copy(Reader r, Writer w) throws IOException {
		long totalCharsRead = 0;
		char[] buffer = new char[64 * 1024];
		for (int charsRead; (charsRead = r.read(buffer)) != -1;) {
			totalCharsRead += charsRead;
			w.write(buffer, 0, charsRead);
		}
		// Unlike the byte version, this flushes the writer, but it still does not close either
		// side.
		w.flush();
		return totalCharsRead;
	}

	/**
	 * URL에서 다운로드한다.
     * @param url url 문자열
     * @return 데이터
	 * @throws IOException on error
	 */
	public static byte[] download(String url) throws IOException
	{
		return download(new URL(url));
	}

	/**
	 * URL에서 다운로드한다.
     * @param url url
     * @return 데이터
	 * @throws IOException on error
	 */
	public static byte[] download(URL url) throws IOException
	{
		// The stream is always closed, but close failures are ignored, so only read errors reach
		// the caller.
		InputStream in = url.openStream();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					;
				}
			}
		}
	}

	/**
	 * 데이터를 파일로 기록한다.
     * @param bytes 대상
     * @param path 파일명
	 * @throws IOException on error
	 */
	public static void save(byte[] bytes, String path) throws IOException
	{
		// Parent directories are created first; a bare file name has no parent and skips this.
		File dir = new File(path).getParentFile();
		// mkdirs can also return false when another thread has just made the directory; this
		// throws in that case too.
		if (dir != null && dir.exists() == false && dir.mkdirs() == false)
		{
			throw new IOException("mkdirs fail " + dir);
		}

		OutputStream out = new FileOutputStream(path);
		try
		{
			copy(new ByteArrayInputStream(bytes), out);
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					;
				}
			}
		}
	}

    /**
     * 하위 디렉터리를 조회하여 삭제한 후 디렉터리를 삭제합니다.
     * @param dir 디렉터리
     * @return 디렉터리 삭제 성공 여부
     * @throws IOException on error
     */
    public static boolean rmdir(File dir) throws IOException
    {
        // listFiles returns null when dir is not a readable directory, so the loop is skipped.
        File[] list = dir.listFiles();
        if (list != null)
        {
            for (int i = 0; i < list.length; i++)
            {
                // Only subdirectories are recursed; plain files are not deleted here, so delete()
                // below fails on any directory still holding files.
                if (list[i].isDirectory()) rmdir(list[i]);
            }
        }
        // The result reports only the top directory; failures in subdirectories are not passed up.
        return dir.delete();
    }

    public static void download(URL u, File file) throws IOException
    {
        download(u, file, null);
    }

    public static void download(URL u, File file, String basic_auth) throws IOException
    {
        URLConnection con = u.openConnection();
        // basic_auth must already be the encoded credential, because it goes into the header as
        // given.
        if (basic_auth != null) {
        	con.setRequestProperty  ("Authorization", "Basic " + basic_auth);  
        }

        // The connection is opened, and any HTTP error thrown, before the target file or its
        // directories are created.
        InputStream is = con.getInputStream();
        try
        {
            File parent = file.getParentFile();
            if (parent != null && parent.exists() == false && parent.mkdirs() == false)
            {
                throw new IOException("mkdirs fail " + parent);
            }
            FileOutputStream fs = new FileOutputStream(file);
            try
            {
                StreamCopier.copy(is, fs);
            }
            catch (IOException e)
            {
                // Rethrown unchanged so the caller sees the copy error, not one from close.
                throw e;
            }
            finally
            {
            	try {
					fs.close();
				} catch (IOException e) {
				}
            }
        }
        finally
        {
			try {
				is.close();
			} catch (IOException e) {
			}
        }
    }

    /**
     * ZIP 파일을 m_dir 디렉터리를 기준으로 푼다.
     * @param m_dir 기준 디렉터리
     * @param zip ZIP 파일명
     * @throws IOException
     *             on error
     */
    public static void unzip(String zip, String m_dir) throws IOException
    {
        // The ZipFile is opened outside the try, so if opening fails there is nothing to close.
        ZipFile zf = new ZipFile(zip);
        try
        {
            Enumeration<? extends ZipEntry> e = zf.entries();
            while (e.hasMoreElements())
            {
                ZipEntry ze = e.nextElement();

                // Directory entries are skipped; their directories appear only when a file inside
                // them is written.
                if (ze.isDirectory() == false)
                { // 파일의 상위 디렉터리를 만든다.
                    // The path is resolved and checked before any directory or file is created for
                    // the entry.
                    File target = entryFile(m_dir, ze.getName());
                    String parent = new File(ze.getName()).getParent();
                    // An entry with no path component lands in m_dir itself, which must already
                    // exist.
                    if (parent != null)
                    {
                        File dir = target.getParentFile();
                        if (dir.exists() == false && dir.mkdirs() == false)
                        {
                            throw new IOException("mkdirs fail " + dir);
                        }
                    }
                    // An existing file at the target is overwritten.
                    FileOutputStream fos = new FileOutputStream(target);
                    try
                    {
                        InputStream is = zf.getInputStream(ze);
                        try
                        {
                            StreamCopier.copy(is, fos);
                        }
                        finally
                        {
                            if (is != null)
                            {
								try {
									is.close();
								} catch (IOException e1) {
								}
                            }
                        }
                    }
                    finally
                    {
                        if (fos != null)
                        {
							try {
								fos.close();
							} catch (IOException e1) {
							}
                        }
                    }
                }
            }
        }
        finally
        {
            if (zf != null)
            {
                // Unlike the entry streams, a close failure here is thrown to the caller.
                zf.close();
            }
        }
    }

    private static File entryFile(String m_dir, String name) throws IOException
    {
        // Canonical form with a trailing separator, so a sibling like /data/outx cannot pass as
        // inside /data/out.
        String basePath = new File(m_dir, ".").getCanonicalFile().getPath();
        if (!basePath.endsWith(File.separator))
        {
            basePath += File.separator;
        }
        // Canonical form resolves .. and symlinks, so an entry such as ../x is rejected before any
        // write.
        File target = new File(m_dir, name).getCanonicalFile();
        if (!target.getPath().startsWith(basePath))
        {
            throw new IOException("zip entry outside of " + m_dir + " : " + name);
        }
        return target;
    }

    /**
     * 파일을 열어 읽는다.
     * @param f 파일명
     * @return 데이터
     * @throws IOException
     *             for not found or other error
     */
    public static byte[] read(File f) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Opened outside the try, so a missing file throws FileNotFoundException with nothing to
        // close.
        FileInputStream in = new FileInputStream(f);
        try
        {
            StreamCopier.copy(in, out);
            return out.toByteArray();
        }
        finally
        {
            try
            {
            	in.close();
            }
            catch (IOException e)
            {
                ;
            }
        }
    }

    /**
     * 데이터를 읽는다.
     * @param in 원본
     * @return 데이터
     * @throws IOException
     *             for not found or other error
     */
    public static byte[] read(InputStream in) throws IOException
    {
        // The caller's stream is closed here even though this method did not open it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            StreamCopier.copy(in, out);
            return out.toByteArray();
        }
        finally
        {
            try
            {
            	in.close();
            }
            catch (IOException e)
            {
                ;
            }
        }
    }

    /**
     * 텍스트를 읽는다.
     * @param in 원본
     * @return 데이터
     * @throws IOException
     *             for not found or other error
     */
    public static String read(Reader in) throws IOException
    {
        // The reader is read to the end and then closed, even on error.
        StringWriter out = new StringWriter();
        try
        {
            StreamCopier.copy(in, out);
            return out.toString();
        }
        finally
        {
            try
            {
            	in.close();
            }
            catch (IOException e)
            {
                ;
            }
        }
    }

    /**
     * 데이터를 읽어 파일로 기록한다.
     * @param r 원본
     * @param f 파일명
     * @throws IOException
     *             for not found or other error
     */
    public static void write(Reader r, File f) throws IOException
    {
        File dir = f.getParentFile();
        if (dir != null && dir.exists() == false && dir.mkdirs() == false)
        {
            throw new IOException("mkdirs fail " + dir);
        }
        // FileWriter uses the platform default charset.
        FileWriter w = new FileWriter(f);
		try {
			StreamCopier.copy(r, w);
		} finally {
			try
			{
				// Both the source and the file are closed here; the source is closed even though
				// the caller opened it.
				r.close();
			}
			catch (IOException e)
			{
				;
			}
			try
			{
				w.close();
			}
			catch (IOException e)
			{
				;
			}
		}
    }

    /**
     * 데이터를 읽어 파일로 기록한다.
     * @param in 원본
     * @param f 파일명
     * @throws IOException
     *             for not found or other error
     */
    public static void write(InputStream in, File f) throws IOException
    {
        File dir = f.getParentFile();
        if (dir != null && dir.exists() == false && dir.mkdirs() == false)
        {
            throw new IOException("mkdirs fail " + dir);
        }
        // If opening the file fails, the input stream is left open, since the try has not been
        // entered yet.
        FileOutputStream out = new FileOutputStream(f);
        try
        {
            StreamCopier.copy(in, out);
        }
        finally
        {
            try
            {
            	in.close();
            }
            catch (IOException e)
            {
                ;
            }
            try
            {
            	out.close();
            }
            catch (IOException e)
            {
                ;
            }
        }
    }

    public static void copy(File f, File g) throws IOException
    {
        // Both start as null, so the finally only closes what was actually opened; if g fails to
        // open, f is still closed.
        InputStream in = null;
        FileOutputStream out = null;
        try
        {
            in = new FileInputStream(f);
            out = new FileOutputStream(g);
            StreamCopier.copy(in, out);
        }
        finally
        {
            if (in != null)
            {
				try {
					in.close();
				} catch (IOException e) {
				}
            }
            if (out != null)
            {
				try {
					out.close();
				} catch (IOException e) {
				}
            }
        }
    }

}

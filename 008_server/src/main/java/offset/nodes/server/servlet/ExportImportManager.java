/*
 * Manages temporary files for export and import transfers, each reached by a string id from
 * openData until closeData deletes it. Data is written in pieces through writeData and read back
 * in chunks through readData. Each entry holds at most one open stream at a time. Switching from
 * writing to reading closes the output stream first, so the reader sees every written byte from
 * the start. Switching back opens a fresh output stream, which truncates the file. A
 * RepositoryWriter can be attached to each id.
 */
package offset.nodes.server.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class ExportImportManager {

	public interface RepositoryWriter {

		public void write();
	}

	static ExportImportManager instance = null;

	/**
	 * Last id handed out; ids are its decimal text, so the first is "1".
	 */
	int maxId;

	HashMap<String, Data> dataCache = new HashMap<String, Data>();

	/**
	 * One transfer: a temp file named with prefix "expImp" plus whichever stream is currently open
	 * on it.
	 */
	class Data {

		File file;

		OutputStream outputStream;

		InputStream inputStream;

		RepositoryWriter writer;

		public Data() throws IOException {
			file = File.createTempFile("expImp", "");
		}

		public File getFile() {
			return file;
		}

		public InputStream getInputStream() {
			return inputStream;
		}

		public void setInputStream(InputStream inputStream) {
			this.inputStream = inputStream;
		}

		public OutputStream getOutputStream() {
			return outputStream;
		}

		public void setOutputStream(OutputStream outputStream) {
			this.outputStream = outputStream;
		}

		public RepositoryWriter getWriter() {
			return writer;
		}

		public void setWriter(RepositoryWriter writer) {
			this.writer = writer;
		}

		public long getSize() {
			return file.length();
		}
	}

	private ExportImportManager() {

	}

	public static ExportImportManager getInstance() {
		if (instance == null) {
			synchronized (ExportImportManager.class) {
				instance = new ExportImportManager();
			}
		}
		return instance;
	}

	/**
	 * The counter and the map entry are updated together under the lock. Two concurrent calls
	 * therefore get distinct ids, such as "1" and "2".
	 */
	public String openData() throws IOException {
		String id;
		synchronized (this) {
			maxId++;
			id = "" + maxId;
			dataCache.put(id, new Data());
		}
		return id;
	}

	/**
	 * Returns the open output stream, or closes any open input stream and opens a new
	 * FileOutputStream on the file. An id never opened, or already closed, leaves data null and
	 * throws a NullPointerException.
	 */
	public OutputStream getOutputStream(String id) throws FileNotFoundException, IOException {
		Data data = dataCache.get(id);
		OutputStream out = data.getOutputStream();
		if (out == null) {			
			if (data.getInputStream() != null) {
				data.getInputStream().close();
				data.setInputStream(null);
			}
			out = new FileOutputStream(data.getFile());
			data.setOutputStream(out);
		}
		return out;
	}

	public void writeData(String id, byte[] data) throws FileNotFoundException, IOException {
		OutputStream out = getOutputStream(id);
		out.write(data);
	}

	/**
	 * Closing the output stream before opening the input stream flushes the written bytes to the
	 * file, so reading starts at offset zero with all data present.
	 */
	public InputStream getInputStream(String id) throws FileNotFoundException, IOException {
		Data data = dataCache.get(id);
		InputStream in = data.getInputStream();
		if (in == null) {			
			if (data.getOutputStream() != null) {
				data.getOutputStream().close();
				data.setOutputStream(null);
			}
			in = new FileInputStream(dataCache.get(id).getFile());
			data.setInputStream(in);
		}
		return in;
	}

	/**
	 * The chunk size is the smaller of maxLength and available(). For example, maxLength 4096 with
	 * 1000 bytes left returns a 1000-byte array, and at end of file it returns an empty array.
	 */
	public byte[] readData(String id, int maxLength) throws FileNotFoundException, IOException {
		InputStream in = getInputStream(id);
		int count = Math.min(maxLength, in.available());
		byte[] buf = new byte[count];
		in.read(buf);
		return buf;
	}

	/**
	 * File length in bytes, or 0 for an unknown id.
	 */
	public long getSize(String id) {
		Data data = dataCache.get(id);
		if (data == null)
			return 0;
		return data.getSize();
	}

	/**
	 * Opens an input stream if none is open, so calling this while writing ends the write phase.
	 */
	public boolean moreDataAvailable(String id) throws FileNotFoundException, IOException {
		return (getInputStream(id).available() > 0);
	}

	/**
	 * Closes both streams, deletes the file and forgets the id. An unknown or already closed id is
	 * ignored.
	 */
	public synchronized void closeData(String id) throws IOException {
		Data data = dataCache.get(id);
		if (data == null)
			return;
		if (data.getInputStream() != null)
			data.getInputStream().close();
		if (data.getOutputStream() != null)
			data.getOutputStream().close();
		if (data.getFile() != null)
			data.getFile().delete();
		dataCache.remove(id);
	}

	public void setWriter(String id, RepositoryWriter writer) {
		dataCache.get(id).setWriter(writer);
	}

	public RepositoryWriter getWriter(String id) {
		return dataCache.get(id).getWriter();

	}

}

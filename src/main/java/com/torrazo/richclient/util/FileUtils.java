package com.torrazo.richclient.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.AndroidException;
import android.util.Xml;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.core.CoreApplication;
import com.torrazo.util.DateUtil;
import com.torrazo.util.Logger;
import com.torrazo.util.Assert;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.FormatterClosedException;
import java.util.Iterator;

/**
 * A file system utilities class.
 */
public class FileUtils {
	/**
	 * Character codes returned by detectEncoding.
	 */
	public static char ENCODING_ANSI = '0';
	public static char ENCODING_UTF16_LE = '1';
	public static char ENCODING_UTF16_BE = '2';
	public static char ENCODING_UTF8_BOM = '3';

	public static byte[] UTF16_LE_BOM = {(byte) 0xFF, (byte) 0xFE }; // Use to detect
																		// UTF-16 LE
																		// files
	public static byte[] UTF16_BE_BOM = {(byte) 0xFE, (byte) 0xFF }; // Use to detect
																		// UTF-16 BE
																		// files
	public static byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF }; // Use to
	// detect
	// UTF-8
	// files

	// the length of the bom array
	public static int UTF16_BOM_LENGTH = UTF16_LE_BOM.length;
	public static int UTF8_BOM_LENGTH = UTF8_BOM.length;

	/**
	 * Returns 0 both for a missing file and for an empty one.
	 */
	public static long getFileSize(String filePath) {
		long size = 0;

		File f = new File(filePath);

		if (f.exists()) {
			size = f.length();
		}

		return size;
	}

	// read text file (using Resource id)
	public static String readRawResource(int rid, Context context, Xml.Encoding enc) {
		InputStream is = context.getResources().openRawResource(rid);
		is = new BufferedInputStream(is);
		String res = null;
		byte[] readBuffer = new byte[2048];
		int len = 0;
		for (;;) {
			try {
				int sizeRead = is.read(readBuffer, len, readBuffer.length - len);
				// read exactly all the bytes 
				if (sizeRead > 0) {
					len += sizeRead;
					if (len != readBuffer.length)
						continue;
					// The buffer was filled exactly. One probe byte tells end of data apart from
					// more data without growing the buffer needlessly.
					int newByte = is.read();
					// If EOF reached
					if (newByte == -1) {
						break;
					}

					// Doubles the capacity (2048, 4096, 8192...) and stores the probe byte. For
					// example, a 3000-byte resource fills 2048, probes byte 2049, grows to 4096,
					// then reads the remaining 951.
					byte[] newBuffer = new byte[2 * readBuffer.length];
					for (int i = 0; i < readBuffer.length; i++) {
						newBuffer[i] = readBuffer[i];
					}
					readBuffer = newBuffer;

					readBuffer[len++] = (byte) newByte;
				} else {
					is.close();
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// end of reading
				break;
			}
		}
		try {
			// Decoded as UTF-8. A leading BOM, if present, stays in the string as U+FEFF.
			res = new String(readBuffer, 0, len, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return res;
	}

	// read text file (using file location)
	public static String readTextFile(String filepath, Xml.Encoding fileEncoding) {
		String res = null;
		try {
			// An empty check path always passes the traversal test. A null result throws on
			// .length, which is caught below, so the method returns null.
			byte[] readBuffer = readFileBytes(filepath, "");
			res = new String(readBuffer, 0, readBuffer.length, "UTF-8");
		} catch (RuntimeException e) {
			Logger.getInstance().writeExceptionToLog( e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return res;
	}

	// remove duplicates for the given ArrayList
	@SuppressWarnings("rawtypes")
	public static ArrayList removeDuplicates(ArrayList strList) {
		ArrayList<String> arrListTmp = new ArrayList<String>();
		boolean found;
		// nothing to filter in an empty list
		if (strList.isEmpty()) {
			return arrListTmp;
		}
		// add the first item from the given list
		arrListTmp.add((String) strList.get(0));
		for (int i = 1; i < strList.size(); i++) {
			found = false;
			for (int j = 0; j < arrListTmp.size(); j++) {
				if (((String) strList.get(i)).compareTo(arrListTmp.get(j)) == 0) {
					found = true;
					break;
				}
			}
			if (!found) {
				arrListTmp.add((String) strList.get(i));
			}
		}

		return arrListTmp;

	}

	public static void setModifiedTimeFromString(String filepath, String timestamp) {
		try {

			File f = new File(filepath);
			boolean res = f.setLastModified(DateUtil.parseDate(timestamp).getTime());
			// If the file system refuses the time, the timestamp is stored under the path key.
			// getModifiedDateText returns that stored string ahead of the file's own time.
			if (!res) {
				// the time could not be set on the file, so keep it in the preferences
				SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(
						CoreApplication.getInstance().getBaseContext()).edit();
				prefsEditor.putString(filepath, timestamp);
				prefsEditor.commit();
			}
		} catch (RuntimeException e) {
			Logger.getInstance().writeExceptionToLog( e);
		}

	}

	/*
	 * Split the given path into directory and filename if given
	 * path is not empty and not a directory path.
	 * 
	 * @param path [IN] given path
	 * 
	 * @param outDirectory [OUT] directory of the given path
	 * 
	 * @param outFilename [OUT] file name of the given path
	 */
	public static void splitPath(String path, String outDirectory, String outFilename) {
		// if given path is not empty and not a directory path
		if (!StringHelper.isNullOrEmpty(path) && !isDirectory(path)) {
			// search for last '\' in the path
			int index = path.lastIndexOf('\\');
			// if '\' found
			if (index != -1) {
				// get directory
				path.substring(0, index);
				// get filename and extension
				path.substring(index + 1, path.length());
			}
		}
	}

	// copy file
	// allowOverwrite == true calling code assumes file is to be overwritten.
	public static void copyFile(String src, String dest, boolean allowOverwrite) {
		InputStream in = null;
		FileOutputStream out = null;

		File fr = new File(src);
		File fw = new File(dest);

		byte[] dataBuffer = new byte[4096];
		int len = 0;

		// A missing source is ignored silently.
		if (!fr.exists()) {
			return;
		}

		if (fw.exists()) {
			// check if have premission to copy an existing of required
			if (!allowOverwrite) {
				return;
			}
			// if permission granted, then remove destination file first
			fw.delete();
		}

		try {
			in = new FileInputStream(fr);
			out = new FileOutputStream(fw);
			while (true) {
				len = in.read(dataBuffer);
				if (len > 0) {
					out.write(dataBuffer, 0, len);
				} else {
					// end of reading
					break;
				}
			}
		} catch (FileNotFoundException e) {
			// on 'permission denied' request the storage permission and copy again
			if (e.getMessage().toLowerCase().contains("permission denied")) {
				// Retries the whole copy once requestPermission reports true.
				if (CoreApplication.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					copyFile(src, dest, allowOverwrite);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * adds subdirectories of given parent directory to given directories
	 * collection
	 */
	@SuppressWarnings("rawtypes")
	public static void addSubdirectories(String parentDir, ArrayList dirs) {
		ArrayList<String> dirsToCheck = listSubdirectories(parentDir);
		if (dirsToCheck != null)
		{
			// All direct children are added before any recursion. This puts each directory's
			// children ahead of their own subdirectories.
			Iterator dirsIter = dirsToCheck.iterator();
			while (dirsIter.hasNext()) {
				dirs.add((String) dirsIter.next());
			}			
			dirsIter = dirsToCheck.iterator();
			while (dirsIter.hasNext()) {
				addSubdirectories((String) dirsIter.next(), dirs);
			}
		}
	}

	/**
	 * writes the given data to the given file
	 * 
	 * @param f -
	 *            file to write to
	 * @param data -
	 *            data to write
	 * @param append -
	 *            indicates whether the data should be written at the end of the
	 *            file
	 * @param wait -
	 *            indicates whether wait for file
	 * @return true if succeeded. False otherwise
	 */
	public static boolean writeBytes(File f, byte[] data, boolean append, boolean wait) {
		FileOutputStream out;
		boolean res = false;

		try {
			out = null;
			if (wait) {
				int tries = 0;
				// With wait set, opening is retried once a second with no limit until it succeeds.
				// An interrupt only stops the current sleep.
				while (tries == 0) {
					try {
						out = new FileOutputStream(f, append);
						tries = 1;
					} catch (Exception e) {						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
					}
				}
			} else
				out = new FileOutputStream(f, append);

			// A null data array throws here and is caught as a runtime exception, so the method
			// returns false.
			out.write(data, 0, data.length);
			out.close();

			res = true;
		} catch (RuntimeException e) {
			Logger.getInstance().writeExceptionToLog( e);
		} catch (FileNotFoundException e) {
			Logger.getInstance().writeErrorToLog("Could not write to file : " + f);
			e.printStackTrace();
		} catch (IOException e) {
			Logger.getInstance().writeErrorToLog("Could not write to file : " + f);
			e.printStackTrace();
		}
		return res;
	}

	// copy the file unless the destination exists and may not be overwritten
	public static boolean copyFileIfNeeded(String src, String dest, boolean allowOverwrite, boolean forceCreate) {
		boolean res = true;
		try {
			File fw = new File(dest);

			// An existing file that may not be overwritten returns true without copying.
			if (fw.isFile()) {
				if (!allowOverwrite) {
					return res;
				}
			} else {
				if (forceCreate) {
					// Creates an empty placeholder (with parent directories), then forces
					// overwrite so that copyFile replaces it.
					createFileIfMissing(dest);
					allowOverwrite = true;
				}
			}

			copyFile(src, dest, allowOverwrite);

		} catch (RuntimeException e) {
			Logger.getInstance().writeExceptionToLog( e);
			res = false;
		}
		// True only means no runtime exception was raised. copyFile reports no failures.
		return res;
	}

	/**
	 * writes the given data to the given file
	 * 
	 * @param filepath -
	 *            file path to write to
	 * @param data -
	 *            data to write
	 * @return true if succeeded. False otherwise
	 */
	public static boolean writeBytes(String filepath, byte[] data) {
		return writeBytes(new File(filepath), data, false, false);
	}

	// get timestamp from file
	public static String getModifiedDateText(String filepath) {
		String time = null;
		try {
			File f = new File(filepath);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CoreApplication.getInstance()
					.getBaseContext());
			time = prefs.getString(filepath, null);
			if (time == null) {
				// A missing file has lastModified 0, which gives the epoch, formatted in the local
				// time zone.
				time = DateUtil.formatDate(new Date(f.lastModified()), "dd/MM/yyyy HH:mm:ss");
			}
		} catch (RuntimeException e) {
			Logger.getInstance().writeExceptionToLog( e);
		}
		return time;

	}

	/*
	 * Find all the files in a subtree that match any one of the patterns. Returns an
	 * ArrayList of strings representing the paths of the files.
	 * 
	 * Patterns need to be separated by "|".
	 * 
	 * For example: Given: rootPathPattern= "/xml/inc" recurse = false patterns = "*.xml"|*.inc"|*.dsk"
	 * Returned List = {"/xml/inc/brea.bi.dsk, /xml/inc/artut.inc, /xml/inc/md0102.xml,
	 * ... }
	 */
	public static ArrayList<String> listFilesMatching(String rootPathPattern, String patterns, boolean recurse) {
		ArrayList<String> filenames = new ArrayList<String>();
		String[] patternArr;

		// Our list of directories to search in
		ArrayList<String> directories = new ArrayList<String>();

		// calculate patterns
		patternArr = patterns.split("[|]", -1);

		// if root directory doesn't exists
		if (!new File(rootPathPattern).isDirectory())
			return filenames;

		directories.add(rootPathPattern);
		if (recurse) {
			addSubdirectories(rootPathPattern, directories);
		}

		for (String dirPath : directories) {
			File dir = new File(dirPath);

			File[] files = dir.listFiles();
			if (files == null) {
				continue;
			}

			Boolean hasUniversalPattern = false;
			// serach for wildcard
			for (String pattern : patternArr) {
				// "*.*" lists every regular file in the directory, whatever the other patterns
				// are.
				if ("*.*".equals(pattern.trim())) {
					hasUniversalPattern = true;
				}
			}
			if (hasUniversalPattern) {
				for (File file : files) {
					if (file.isFile()) {
						filenames.add(file.getPath());
					}
				}
				continue;
			}

			for (int p = 0; p < patternArr.length; p++) {
				for (File file : files) {
					// Every '*' is removed and the rest is used as a case-sensitive suffix. For
					// example, "*.xml" becomes ".xml".
					if (file.isFile() && file.getName().endsWith(patternArr[p].trim().replace("*", ""))) {
						filenames.add(file.getPath());
					}
				}
			}
		}
		// A file matching several patterns, e.g. "*.xml|*l", is added once per pattern, so
		// duplicates are dropped here.
		filenames = removeDuplicates(filenames);

		return filenames;
	}

	// read bytes from file
	/*
	 * path - the file path checkPath - the path to be check for traversal
	 */
	public static byte[] readFileBytes(String filePath, String checkPath) {

		byte[] res = null;

		FileInputStream stream = null;
		try {
			// if the path tries to traverse up the directories, don't read
			if (isPathTraversal(checkPath)) {
				return res;
			}

			File file = new File(filePath);
			stream = new FileInputStream(file);
			// The buffer is sized from the file length at open time, cast to int.
			res = new byte[(int) file.length()];
			stream.read(res, 0, res.length);

		} catch (RuntimeException e1) {
			Logger.getInstance().writeMessageToLog(e1.getMessage());
			// A runtime exception returns null. If the file is not found, res is still null; after
			// an IOException while reading, the allocated array is returned.
			return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return res;
	}

	// create empty file if file is missing
	public static File createFileIfMissing(String path) {
		File f = null;
		try {
			f = new File(path);
			if (!f.exists()) {
				final String dirPath = f.getParent();
				if(dirPath != null)
					new File(dirPath).mkdirs();
				// create .nomedia
				new File(dirPath+"/.nomedia").createNewFile();
				FileOutputStream out = new FileOutputStream(f);
				out.close();
				f = new File(path);
			}
		} catch (RuntimeException e) {
			Logger.getInstance().writeExceptionToLog( e);
		} catch (IOException e) {
			Logger.getInstance().writeErrorToLog("Could not create file : " + f);
			e.printStackTrace();
		}
		// The File is returned even when creation failed.
		return f;
	}

	// rename file
	public static boolean renameFile(String src, String dest) {
		boolean res = false;

		// Identical paths count as success without touching the file system.
		if (!src.equals(dest)) {
			try {

				File fw = new File(dest);
				// The destination is deleted before the source is checked, so a missing source
				// still removes an existing destination.
				if (fw.isFile()) {
					new File(dest).delete();
				}

				File fr = new File(src);
				if (!fr.exists()) {
					return res;
				}

				if (!fr.renameTo(new File(dest))) {
					return res;
				}

			} catch (RuntimeException e) {
				Logger.getInstance().writeExceptionToLog( e);
				return res;
			}
		}
		res = true;
		return res;
	}

	// check if a file or a directory exists.
	public static boolean fileExists(String path) {
		// True only for a regular file; directories give false.
		return new File(path).isFile();
	}

	public static boolean fileOrDirExists(String path) {
		return (new File(path).isFile() || new File(path).isDirectory());
	}

	/*
	 * Check if the two given timestamps denote the same date.
	 */
	public static boolean isSameTimestamp(String path1, String path2) {
		boolean same = false;

		try {
			Date date1;
			Date date2;

			date1 = DateUtil.parseDate(path1);
			date2 = DateUtil.parseDate(path2);

			// Dates must be equal to the millisecond. Only FormatterClosedException is caught;
			// anything else reaches the caller.
			same = date1.equals(date2);

		} catch (FormatterClosedException e) {
			Logger.getInstance().writeExceptionToLog( e);
		}

		return same;
	}

	// copy file from assets to location
	public static void copyFromAssets(String filename, String destfile) throws IOException {
		ensureParentDirectory(destfile);

		AssetManager assetManager = CoreApplication.getInstance().getBaseContext().getAssets();
		InputStream in = null;
		FileOutputStream out = null;
		final byte[] dataBuffer = new byte[4096];
		int len = 0;

		try {
			in = assetManager.open(filename);
			out = new FileOutputStream(destfile);
			while (true) {
				len = in.read(dataBuffer);
				if (len > 0) {
					out.write(dataBuffer, 0, len);
				} else {
					// end of reading
					break;
				}
			}
		} catch (Exception e) {
			// Failures while copying are printed and swallowed. Only a failure while closing
			// reaches the caller as IOException.
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
		}

	}

	// delete file
	public static boolean deleteFile(String filepath) {
		boolean res = false;
		try {
			if (new File(filepath).isFile()) {
				new File(filepath).delete();
				res = true;
			}

		} catch (RuntimeException e) {
			Logger.getInstance().writeExceptionToLog( e);
		}

		return res;
	}

	// read text file (using file location)
	public static String readFile(String filepath) {
		return readTextFile(filepath, (Xml.Encoding) null);
	}

	public static boolean isDirectory(String path)
	{
		File f = new File(path);
		return f.isDirectory();
	}

	/**
	 * 
	 * @param file -
	 *            the file.
	 * @return the file encoding.
	 */
	public static char detectEncoding(String file) {
		char encoding = ENCODING_ANSI;
		// Up to three bytes are read; a shorter file leaves the rest as zero. UTF-8 is tested
		// first because its BOM is three bytes, while the UTF-16 tests compare two. For example,
		// FF FE gives ENCODING_UTF16_LE. A missing file gives ENCODING_ANSI.
		final byte[] bom = new byte[3];
		try {

			FileInputStream stream = new FileInputStream(file);
			// If anything throws an exception, return ANSI.
			try {
				stream.read(bom, 0, bom.length);
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				// close the stream in any case
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}

			if (Assert.arraysEqual(bom, UTF8_BOM, UTF8_BOM_LENGTH)) {
				encoding = ENCODING_UTF8_BOM;
			} else if (Assert.arraysEqual(bom, UTF16_LE_BOM, UTF16_BOM_LENGTH)) {
				encoding = ENCODING_UTF16_LE;
			} else if (Assert.arraysEqual(bom, UTF16_BE_BOM, UTF16_BOM_LENGTH)) {
				encoding = ENCODING_UTF16_BE;
			}

		} catch (RuntimeException e) {
			Logger.getInstance().writeExceptionToLog( e);

			try {
				throw new AndroidException(e.getMessage());
			} catch (AndroidException e1) {
				e1.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return encoding;
	}

	//--------------------------------------------------------------------------------------
	/**
	 * list all the subdirectories in the given directory.
	 * 
	 * @param directory -
	 *            the given directory.
	 * @return an array list of all the subdirectories in directory.
	 */
	//--------------------------------------------------------------------------------------
	public static ArrayList<String> listSubdirectories(String directory) {
		File dir = new File(directory);

		ArrayList<String> arrListSubdirs = new ArrayList<String>();
		File[] contents = dir.listFiles();
		if (contents == null) {
			return arrListSubdirs;
		}
		for (File cur : contents) { // for each sub file
			if (cur.isDirectory()) { // if a sub file is a directory
				arrListSubdirs.add(cur.getPath()); // add its path to subdirs
			}
		}
		return arrListSubdirs;
	}


	/**
	 * check if the target parent folder exists. If not - create it.
	 * 
	 * @param target - the path whose parent folder is checked
	 */
	public static void ensureParentDirectory(String target){
		File parentFile = new File(target).getParentFile();
		// if folder does not exist
		if (parentFile != null && !parentFile.exists()){	
			parentFile.mkdirs();
		}
	}

	/**
	 * check if a given file can be opened from assets
	 * 
	 * @param assetFile -
	 * 				asset file name
	 * @return true - if the asset could not be opened, false - if it exists
	 */
	public static boolean assetExists(String assetFile){
		boolean exist = true;
		AssetManager assets = CoreApplication.getInstance().getBaseContext().getAssets();
		InputStream in;
		try {
			// check asset exist
			in =  assets.open(assetFile);
		} catch (IOException e) {
			return exist;
		}
		
		if (in != null){
			try {
				// close input stream
				in.close();
			} catch (Exception e) {					
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Check if the path traversal path.
	 * 
	 * @param path - the path for check.
	 * @return true if the path is traversal. false, otherwise.
	 */
	private static boolean isPathTraversal(String path){
		// Tracks depth relative to the start. Each run of separators adds one level and each "../"
		// removes one; a negative depth counts as traversal. For example, with '/' as the
		// separator, "a/../../b" gives +1 -1 -1 = -1 and returns true, while "a/../b" gives 0 and
		// returns false. A leading separator also adds one, so "/../x" gives 0.
		int counter = 0;
		boolean res = false;
		char separatorChar = File.separatorChar;
		
		for (int i=0; i<path.length(); i++){
			char c = path.charAt(i);
			if (c == '.'){				
				// A dot only matters at the start of the path or right after a separator. Dots
				// inside names such as "file.txt" are skipped.
				if (i != 0){ // check for start of path
					char prevChar = path.charAt(i-1);
					if (prevChar != separatorChar)
						continue;
				}
				
				if (path.length() > i+1){
					char nextChar = path.charAt(i+1);
					if (nextChar == separatorChar){
						// case: ./ stays in the same directory
						i++;
					}else if (path.length() > i+2){
						// case: ../ goes one directory up
						if (path.charAt(i+1) == '.'){
							if (path.charAt(i+2) == separatorChar){
								counter--;
								// Jumping past the trailing separator keeps it from being counted
								// as +1, which would cancel the -1.
								i += 2;
							}
						}
					}
					while (path.length() > i+1){
						/* 
							skip duplicated separator chars,
							such as: ./../bla or folder/..//bla.
						*/
						if (path.charAt(i+1) == separatorChar){
							i++;
						}
						else{
							break;
						}							
					}
				}				
			}else if (c == separatorChar){				
				counter++;
				while (path.length() > i+1){
					/* 
						skip duplicated separator chars,
						such as: folder//bla.
					*/
					if (path.charAt(i+1) == separatorChar){
						i++;
					}
					else{
						break;
					}							
				}
			}			
		}		
		if (counter < 0){
			// if counter is negative it means that there is attempt to traversal the directories.
			res = true;
		}
		
		return res;
	}
}

package com.galtevex.weyiandroid.libs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FileUtils
{ 
	/**
	 * Reads data from a flat file
	 * 
	 * @param _file The File source to read from
	 * @param _lines The number of lines to retrieve (-1 = all lines)
	 * @return String: The data read from the file
	 */ 
	public static String readFile( File _file, int _lines )
	{ 
		String readData; 
		BufferedReader textReader = null;
		 
		try
		{ 
			FileReader fr = new FileReader ( _file ); 
			textReader = new BufferedReader( fr ); 
			 
			StringBuffer sb = new StringBuffer( "" ); 
			 
			// If _lines has default value, then read ALL the lines in the file...
			if( _lines == -1 )
			{
				while ( ( readData = textReader.readLine() ) != null )
				{ 
					sb.append( readData );
					// Every line, the last included, gets the platform line separator, so a
					// non-empty result always ends with one.
					sb.append( System.getProperty( "line.separator" ) );

				}
			}
			else // Otherwise, read as many lines as specified by _lines...
			{
				// Any other count reads at most that many lines, and zero reads nothing. Below -1
				// the count never reaches zero, so the whole file is read.
				while( _lines != 0 )
				{ 
					if ( ( readData = textReader.readLine() ) != null )
					{
						sb.append( readData ); 
						sb.append( System.getProperty( "line.separator" ) );
						
						_lines--;
					}
					else
					{
						break;
					}
				}
			}

			return sb.toString(); 
		}
		catch ( Exception e )
		{ 
			// Errors are not thrown; this message is returned in place of the file content.
			return "Unable to retrieve data from file: " + _file + "\nERROR: " + e; 
		}
		finally
		{
			if ( textReader != null )
			{
				try
				{
					textReader.close();
				}
				catch ( Exception e )
				{
				}
			}
		}
		
	}
	
	/**
	 * Renames a file on the file system
	 * 
	 * @param _fromFile The file to rename (old name).
	 * @param _toFile The new name.
	 */
	public static void renameFile( File _fromFile, File _toFile )
	{
		// The result of renameTo is not passed back, so callers cannot see whether the rename
		// happened.
		_fromFile.renameTo( _toFile );
	}
	
	/**
	 * Removes a file from the file system
	 * 
	 * @param filePath The fully qualified pathname of the file to remove
	 * 
	 * @return True if the file was deleted, false otherwise (e.g. - check permissions)
	 */
	public static boolean deleteFile( String filePath )
	{
		File toDelete = new File( filePath );
		
		return toDelete.delete();
	}
}

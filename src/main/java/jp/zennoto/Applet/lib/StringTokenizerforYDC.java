/*
 * Splits a string on a delimiter with indexOf. Unlike java.util.StringTokenizer, it returns empty
 * tokens for a leading delimiter or for adjacent delimiters, so column positions stay fixed.
 */
package jp.zennoto.Applet.lib;

public class StringTokenizerforYDC {
String Data;
int Point;
int Strlength;
boolean Status;
String Delim;

	public StringTokenizerforYDC(String data,String delim){
		Data = data;
		Delim = delim;
		Status = true;
		Strlength = Data.length();
		Point = 0;
	}

	public String nextToken(){
		int point = Point;
		Point = Data.indexOf(Delim,Point);
		
		
		if (Point == -1){
			String substr = Data.substring(point);
			Status = false;
			return substr;
		}
			
		String substr = Data.substring(point,Point);
		
		// Skips exactly one character, so with a longer delimiter its remaining characters begin
		// the next token.
		Point++;
		
		// A trailing delimiter ends iteration without yielding an empty final token.
		if (Point >= Strlength) Status = false;
		
		return substr;
	}

	/**
	 * Counts delimiter occurrences rather than tokens; for example "a b" gives 1.
	 */
	public int countTokens(){
		   int count = 0, point = 0;
		   while (true) {
		       int point2 = Data.indexOf(Delim, point);
		       if (point2 == -1) {
		           break;
		       }
		       point = point2 + 1;
		       count++;
		   }
		   return count;
	}

	public String nextToken(String delim){
		Delim = delim;
		return nextToken();
	}
	
	public boolean hasMoreElements(){
		return Status; 
	}
}

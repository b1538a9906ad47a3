/*
 * Appends timestamped lines to one log file per day, named from logPath plus the month and day,
 * and switches files when that name changes. AddLine stamps each line and ends it with CRLF.
 * AddString serializes writes on the instance and has CheckLogFile open or switch the file before
 * each write.
 */
package mybeans;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LogRec {
  private String logPath = "";
  private File logFile = null;
  private FileWriter logWriter = null;
  private int maxLine;

  public LogRec() {
  }

  public void setLogPath(String logPath) {
    File tmpFile = new File(logPath);
    // Creates the directory if it is missing. The path is joined to file names exactly as given,
    // so it needs its own trailing separator.
    if( !tmpFile.isDirectory() ){
        if( tmpFile.mkdirs() ){
            logFile = tmpFile;
        }
    }
    this.logPath = logPath;
  }

  public String getLogPath() {
    return logPath;
  }

  public void setMaxLine(int maxLine) {
    this.maxLine = maxLine;
  }

  public int getMaxLine() {
    return maxLine;
  }
  public void AddLine(String strLine){
    try{
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date now=new Date();
        strLine = "【"+formatter.format(now)+"】："+strLine;
        // Lines that already end in CRLF are left alone so that none ends up with two.
        if( strLine.length()>=2 && strLine.substring(strLine.length()-2).compareTo("\r\n")==0 ){
          AddString(strLine);
        }
        else{
          AddString(strLine+"\r\n");
        }
    }catch(Exception e){}
  }

  public void AddString(String strMsg){
    synchronized(this) {
      if( CheckLogFile() ){
        if( logWriter!=null ){
          try{
            logWriter.write(strMsg);
            logWriter.flush();
          }catch( IOException ioe ){
            // A failed write clears both fields, so the next call reopens the day's file.
            logWriter = null;
            logFile = null;
          }
        }
      }
    }
  }

  protected boolean CheckLogFile(){
    SimpleDateFormat formatter=new SimpleDateFormat("MMdd");
    Date now=new Date();
    String strFileName = logPath+formatter.format(now)+".log";
    // With no file open, an existing file of the same MMdd name is appended to only if it was last
    // modified this year; a file from an earlier year is overwritten.
    if( logFile==null ){
      logWriter = null;
      logFile = new File(strFileName);
      try{
        if( logFile.exists() ){
          GregorianCalendar logCalendar = null;
          GregorianCalendar fileCalendar = null;
          logCalendar = new GregorianCalendar();
          logCalendar.setTime(now);
          fileCalendar = new GregorianCalendar();
          fileCalendar.setTime(new Date(logFile.lastModified()));
          if( logCalendar.get(Calendar.YEAR)==fileCalendar.get(Calendar.YEAR) ){
            logWriter = new FileWriter(strFileName,true);
          }
          else{
            logWriter = new FileWriter(logFile);
          }
        }
        else{
          logFile.createNewFile();
          logWriter = new FileWriter(logFile);
        }
      }catch( IOException ioe ){
        logWriter = null;
        logFile = null;
      }
    }
    else{
      // The name differs once the day changes, and the new file is opened without append.
      if( strFileName.compareTo(logFile.toString()) != 0 ){
        logFile = new File(strFileName);
        try{
          logFile.createNewFile();
          if( logWriter!=null ){
            logWriter.close();
          }
          logWriter = new FileWriter(logFile);
        }catch( IOException ioe ){
          logWriter = null;
          logFile = null;
        }
      }
    }
    // Always returns true, so AddString relies on logWriter being null to skip writing after a
    // failure.
    return true;
  }

}

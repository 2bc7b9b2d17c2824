/*
 * Writes log records as text lines prefixed with a timestamp, level tag and source name, by
 * default to standard output, dropping messages below a threshold. An optional init call reads a
 * properties file that can change the threshold, the timestamp pattern and the target file, and
 * can route System.out and System.err into the log itself. The writer and date format are built in
 * an instance initializer, so log works even when init is never called, as with the default
 * instance held by AdapterLog.
 */
package com.cydetia.adapter.log;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class StandOutLogSystem implements IAdapterLogSystem {

// Default log level is debug.
  private int level = DEBUG;
  private LogWriter logWriter;
  private PrintWriter printWriter;
  private DateFormat dateFormat;
    
    {
            
            // Wraps the System.out stream present at construction, so a later RedirectStd swap of
            // System.out does not feed log output back into the log.
            logWriter = new LogWriter(new PrintWriter(System.out));
            printWriter = new PrintWriter(logWriter);

            dateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
    }
  
  public void setLevel(int aLevel) {
    level = aLevel;
  }

  /**
   * A null name keeps the defaults; if the file cannot be read, a warning is logged and the empty
   * properties leave every setting unchanged, and a missing or unrecognized Level also keeps the
   * current threshold.
   */
  public void init(String config)  {
        //skip if file name is null.
        if (config == null) {
            return;
        }

        Properties props = new Properties();
  
        //read configuration file
        try {
            FileInputStream istream = new FileInputStream(config);
          
            props.load(istream);
          
            istream.close();
        } catch(IOException ex) {
            log(IAdapterLogSystem.WARN, "StandOutLogSystem", ex.getMessage());
        }


        String levelStr = props.getProperty("Level");
        
        if ("DEBUG".equals(levelStr))
            level = IAdapterLogSystem.DEBUG;    
        else if ("INFO".equals(levelStr))
            level = IAdapterLogSystem.INFO;    
        else if ("WARN".equals(levelStr))
            level = IAdapterLogSystem.WARN;    
        else if ("ERROR".equals(levelStr))
            level = IAdapterLogSystem.ERROR;    
        else if ("FATAL".equals(levelStr))
            level = IAdapterLogSystem.FATAL;    

        String df = props.getProperty("DateFormat");
        if (df != null) {
                dateFormat = new SimpleDateFormat(df);
        }                   

        String lfn = props.getProperty("LogFileName");
        String append = props.getProperty("AppendLogFile");
        OutputStream ostream = System.out;
        if (lfn != null) {
           try {
                // A missing AppendLogFile parses as false, so the file is truncated; if opening
                // fails, the warning goes to the writer already in place.
                logWriter = new LogWriter(new FileWriter(lfn, Boolean.parseBoolean(append)));
                printWriter = new PrintWriter(logWriter);
            } catch (Exception ex) {
                log(IAdapterLogSystem.WARN, "StandOutLogSystem", ex.getMessage());
            }
        }

        String redir = props.getProperty("RedirectStd");
        // Standard output is then logged at INFO under STD_OUT and standard error at ERROR under
        // STD_ERR.
        if (Boolean.parseBoolean(redir)) {
            System.setOut(createLogStream(IAdapterLogSystem.INFO, "STD_OUT"));
            System.setErr(createLogStream(IAdapterLogSystem.ERROR, "STD_ERR"));           
        }
       
  }

    
    
  private final PrintStream createLogStream(final int level, final String source) {

        return new PrintStream (new OutputStream () {
          
                public final void write(int b) {
                        byte barray[] = { (byte)b };
                        write(barray, 0, 1);
                }

                // Every write call becomes its own log entry with a fresh prefix, decoded with the
                // platform default charset, and single-byte writes arrive here one byte per entry.
                public final void write(byte b[], int off, int len) {
                        String str = new String (b, off, len);
                        log(level, source, str);
                }
          
        });
                
  }
  
  public void log(int level, String source, Object message) {

      // The parameter shadows the field: with the threshold at WARN (20), an INFO (10) call
      // returns here, while a DEBUG threshold lets everything through.
      if (level < this.level)
        return;
    
        String l = null;
      
    switch (level) {
    case 0:
      l = " DEBUG ";
      break;
    case 10:
      l = " INFO  ";
      break;
    case 20:
      l = " WARN  ";
      break;
    case 30:
      l = " ERROR ";
      break;
    case 40:
      l = " FATAL ";
      break;
    // Unknown levels are rejected only after passing the threshold: level 5 throws under a DEBUG
    // threshold but is silently dropped under WARN.
    default:
      throw new IllegalArgumentException("Invalid urgency: " + level);
    }

        // we use only one prefix/line ending char for both, the
        // logger level *and* the logger name:
        logWriter.setPrefix(dateFormat.format(new Date()) + l + source + ':');
        if (message instanceof Throwable) {
                ((Throwable)message).printStackTrace(printWriter);
        } else if (message != null) {
                printWriter.println(message.toString());
        }
   
  }

}

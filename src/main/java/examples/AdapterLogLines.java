package examples;

import com.cydetia.adapter.log.AdapterLog;

import java.io.File;

/**
 * Logs each argument through the adapter log at every level; a first argument naming a settings
 * file (Level, DateFormat, LogFileName, AppendLogFile, RedirectStd) configures the log system:
 * java examples.AdapterLogLines [log.properties] message...
 */
public class AdapterLogLines {
	public static void main(String[] args) throws Exception {
		int first = 0;
		// The first argument is taken as settings only when it names an existing file; otherwise
		// it is logged like the rest.
		if (args.length > 0 && new File(args[0]).isFile()) {
			AdapterLog.init("com.cydetia.adapter.log.StandOutLogSystem", args[0]);
			first = 1;
		}
		AdapterLog log = new AdapterLog(AdapterLogLines.class);
		// Each argument is logged at all four levels; the configured Level decides which lines
		// appear.
		for (int i = first; i < args.length; i++) {
			log.debug(args[i]);
			log.info(args[i]);
			log.warn(args[i]);
			log.error(args[i]);
		}
	}
}

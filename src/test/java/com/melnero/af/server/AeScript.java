package com.melnero.af.server;

import java.io.File;
import java.nio.file.Files;

/**
 * Test helper: writes a PYTHON script for the server that opens an AE session (GETTARGETINFO,
 * GETTARGET) on a stored service configuration and prints the replies of further AE requests,
 * with SID in them replaced by the session id. Returns the script name for the PYTHON command.
 */
public class AeScript {

    /**
     * The script uses print statements, so the server's Python must accept Python 2 syntax.
     */
    public static String write(File dir, String adapter, String config, String[] requests) throws Exception {
        // Every request overwrites this one file, so requests run one at a time in order.
        String req = new File(dir, "ae-request.xml").getAbsolutePath();
        // The adapter and config names go into the regex and XML as they are; the GETTARGET
        // session uses the tid and descriptor of the entry whose name equals config.
        StringBuffer sb = new StringBuffer("import re\n")
            .append("def ae(xml):\n")
            .append("    f = open(r'").append(req).append("', 'w')\n")
            .append("    f.write(xml)\n")
            .append("    f.close()\n")
            .append("    return '\\n'.join(__iwaf__.processAE(r'").append(req).append("', None))\n")
            .append("r = ae('<GETTARGETINFO><target>").append(adapter).append("</target></GETTARGETINFO>')\n")
            .append("t = re.search('(?s)<tid>([^<]*)</tid>\\s*<target>").append(adapter).append("</target>\\s*<name>")
            .append(config).append("</name>.*?(<descriptor>.*?</descriptor>)', r)\n")
            .append("r = ae('<GETTARGET><tid>' + t.group(1) + '</tid>' + t.group(2) + '<duration>0</duration></GETTARGET>')\n")
            .append("print r\n")
            .append("sid = re.search('<sid>([^<]*)</sid>', r).group(1)\n");
        for (int i = 0; i < requests.length; i++)
            sb.append("print ae('").append(requests[i]).append("'.replace('SID', sid))\n");
        // The PYTHON command takes the name without .py, so the path of the bare name is returned.
        File script = new File(dir, "ae");
        Files.write(new File(dir, "ae.py").toPath(), sb.toString().getBytes("UTF-8"));
        return script.getAbsolutePath();
    }
}

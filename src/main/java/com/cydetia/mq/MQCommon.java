/*
 * Package-level helpers shared by the MQ adapters: one adds the common connection parameters to a
 * descriptor group, the other points the static MQ client environment at a host, port and channel.
 */
package com.cydetia.mq;

import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Parameter;
import com.cydetia.common.ILogger;
import com.melnero.util.LocaleStringManager;

public class	MQCommon
{

	static void addCommonParms(Group group, LocaleStringManager lsm)
	{
		Parameter parm;
		parm = group.addParameter	("qmanager", lsm.getString("param.qmanager.label"), "string");
		parm = group.addParameter ("host", lsm.getString("param.host.label"), "string");
		parm = group.addParameter ("port", lsm.getString("param.port.label"), "string");
	    parm = group.addParameter ("channel", lsm.getString("param.channel.label"), "string");
		parm = group.addParameter	("xmldoctype", lsm.getString("param.xmldoctype.label"), "boolean");
		// Only the xmldoctype flag gets a default, true; the four connection parameters have none.
		parm.setDefault(String.valueOf(true));
	}

    static boolean setupClient(String host, String port, String channel, ILogger logger)
    {
		// With a null or empty host the static environment is left untouched and true is returned;
		// a non-numeric port such as "14x4" is logged and gives false.
		if (host!=null && host.length()>0)
		{
			int	iport;
			try {
			   iport = Integer.parseInt(port);
			} catch(NumberFormatException nfe) {
			   logger.fatal("Invalid MQ client port: "+port);
			   return false;
			}
			com.ibm.mq.MQEnvironment.hostname = host;
			com.ibm.mq.MQEnvironment.port = iport;
			com.ibm.mq.MQEnvironment.channel = channel;
			com.ibm.mq.MQEnvironment.properties.put(com.ibm.mq.MQC.TRANSPORT_PROPERTY,com.ibm.mq.MQC.TRANSPORT_MQSERIES_CLIENT);
		}
		return true;
	}

}

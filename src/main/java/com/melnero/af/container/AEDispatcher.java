/*
 * Bridges an IDispatcher host to an IWAFContainer. start reads the logger, locale, thread count
 * and repository connection settings from the parameter map, and reads the iway.home and
 * iway.config system properties. From these it builds the adapter manifest, a work manager and
 * repository storage, then creates and starts the container. dispatch logs the request and
 * response documents at debug level around handing both to the container. start must run before
 * dispatch or stop, because both use fields that only start sets.
 */
package com.melnero.af.container;

import com.cydetia.common.IDispatcher;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.work.IWorkManager;

import java.io.File;
import java.util.Locale;
import java.util.Map;

public class AEDispatcher implements IDispatcher {

    private IWAFContainer container;
    private ILogger logger;
    
	public void dispatch(IDocument request, IDocument response) {
		logger.debug(request.getRootXML());
		container.dispatchAERequest(request, response);
		logger.debug(response.getRootXML());
	}

	public void start(Map parameters) {
		
		logger                  = (ILogger)parameters.get("ilogger");
		
        String IWAY_HOME        = System.getProperty("iway.home");
        String IWAY_CONFIG      = System.getProperty("iway.config");

        // The locale is removed from the map rather than read, so later readers of the same map no
        // longer see it.
        Locale locale           = (Locale) parameters.remove("locale");
        // A missing or non-numeric "threads" entry makes parseInt throw, and start then stops
        // before any container exists.
        int threads             = Integer.parseInt((String)parameters.get("threads"));
        
        String url              = (String) parameters.get("url");
        String user             = (String) parameters.get("user");
        String password         = (String) parameters.get("password");

        // The same adapters map, read from the lib directory under iway.home, is handed to both
        // the storage and the container.
        Map adapters                       = IWAFFileStorage.getAdaptersManifest(logger, new File(IWAY_HOME, "lib"));
        IWorkManager wm                    = IWAFFactory.INSTANCE.buildWorkManager(logger, threads);
        IStorage storage                   = new IWAFRepositoryStorage(adapters, IWAFFactory.INSTANCE, logger, IWAY_CONFIG, url, user, password);
        
        container                           = new IWAFContainer(adapters, storage, IWAFFactory.INSTANCE, locale, logger);
        container.start(wm);
        
    }

    public void stop() {
        container.stop();
    }
}

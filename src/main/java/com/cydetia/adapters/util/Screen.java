package com.cydetia.adapters.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JDialog;

/**
  General utility class to manipulate screen properties. 
*/
public class Screen 
{
  /**
   	The users screen resolution.
  */
  private static int SCREEN_WIDTH = 800;
  private static int SCREEN_HEIGHT = 600;
  
  /**
		Find out the users screen resolution.
	*/
  private static final void findResolution()
	{
		final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		final GraphicsDevice gs = ge.getDefaultScreenDevice();
		final GraphicsConfiguration gc = gs.getDefaultConfiguration();
		final Rectangle gcBounds = gc.getBounds();
		SCREEN_WIDTH = gcBounds.width;
		SCREEN_HEIGHT = gcBounds.height;
	}

  
  /**
  Centralizes the toplevel frame on the users screen.
	@param frame Window
*/
public static void centralizeFrame(Window frame)
{
	// Rereads the screen size on every call; 800x600 is used only until the first call.
	findResolution();
	// A frame larger than the screen gets a negative position, e.g. a 1000 wide frame on an 800
	// wide screen sits at x -100.
	frame.setLocation(
		(SCREEN_WIDTH-frame.getWidth())/2,
		(SCREEN_HEIGHT-frame.getHeight())/2
	);
}

public static void centralizeFrame(Window main ,Window frame)
{
	if( main  == null )
	{
		centralizeFrame(frame);
	}
	else
	{
		int width = main.getWidth();
		int height = main.getHeight();

		// Places the frame from the main window's size and not its position, then lets JDialog
		// override this relative to main.
		frame.setLocation(
			Math.abs(width - frame.getWidth())/2,
			Math.abs(height - frame.getHeight())/2
		);
		if( frame instanceof JDialog )
		  ((JDialog)frame).setLocationRelativeTo(main);

	}
}


  
  /**
   Suppress the instantiation of this class.
  */
  private Screen(){}
  
}

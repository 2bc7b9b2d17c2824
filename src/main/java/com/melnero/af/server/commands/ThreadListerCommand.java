/*
 * Prints the JVM's thread groups and threads as an indented tree. listAllThreads climbs from the
 * current thread's group to the root, and printGroupInfo prints a group and its threads, then
 * recurses into its subgroups.
 */
package com.melnero.af.server.commands;

import com.melnero.af.server.Main;
import com.melnero.af.server.console.Console;

public class ThreadListerCommand extends CommandAdapter {
	private Main m;
	private Console console;
	
	public String name() {
		return "THREADS";
	}
	
	public void execute(String[] args) {
		listAllThreads();
	}
	
	public String description() {
		return "THREADS    - lists all threads in JVM.";
	}
	
    private final void listAllThreads( )
    {
        // Find the root thread group
        ThreadGroup current_thread_group = Thread.currentThread( ).getThreadGroup( );

        ThreadGroup root_thread_group = current_thread_group;

        ThreadGroup parent = root_thread_group.getParent( );
        
        // The root is the group whose getParent returns null.
        while(parent != null) {
        	root_thread_group = parent;
        	parent = parent.getParent( );
        }

        printGroupInfo( root_thread_group, "" );
    }

    private final void printThreadInfo(Thread t, String indent)
    {
        if( t == null ) return;
        
        console.println(indent + "Thread: " + t.getName( ) +
                           "  Priority: " + t.getPriority( ) + 
                           ( t.isDaemon( )?" Daemon":"" ) +
                           ( t.isAlive( )?"":" Not Alive" ));
    }

    private final void printGroupInfo( ThreadGroup g, String indent )
    {
        if( g == null )
            return;
        // The counts are estimates taken before enumeration, so threads started in between are
        // dropped, and slots left for threads that ended stay null, which printThreadInfo skips.
        // Enumerating with recurse false keeps each thread under its direct group only.
        int num_threads = g.activeCount( );
        int num_groups = g.activeGroupCount( );
        Thread[] threads = new Thread[num_threads];
        ThreadGroup[] groups = new ThreadGroup[num_groups];

        g.enumerate( threads, false );
        g.enumerate( groups, false );

        console.println(indent + "Thread Group: " + g.getName( ) +
                           "  Max Priority: " + g.getMaxPriority( ) + 
                           ( g.isDaemon( )?" Daemon":"" ) );
        
        // Threads are indented with a tab and subgroups with four spaces, so nesting depth shows
        // in the mix of indents.
        for( int i = 0; i < num_threads; ++i )
            printThreadInfo(threads[i], indent + '\t');

        for( int i = 0; i < num_groups; ++i )
            printGroupInfo(groups[i], indent + "    ");
    }
	
	public ThreadListerCommand(Main m) {
		this.m = m;
		this.console = m.getConsole();
		m.registerCommand(this);
	}
}

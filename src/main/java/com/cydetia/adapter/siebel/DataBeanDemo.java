/*
 * Console program that logs in through a SiebelDataBean. It reads the repository records for
 * business services, their methods and their method arguments into parallel Vectors, then prints a
 * tree of services, indented methods and further-indented arguments. Children are matched to
 * parents by comparing a Parent Id field with the parent's Id. All work runs in the constructor; a
 * SiebelException from any step prints its trace and message and skips the remaining steps.
 */
package com.cydetia.adapter.siebel;

import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;
import com.siebel.data.SiebelService;

import java.util.Vector;

public class DataBeanDemo
{

  private String BOName;
  private String BCName;
  private SiebelDataBean m_dataBean;
  private SiebelBusObject m_busObject;
  private SiebelBusComp m_busComp;
  private SiebelService m_service; 

  /**
   * Constructing the object runs the whole demo; no instance is kept.
   */
  public static void main(String[] args)
  {
    new DataBeanDemo(); 
  }
  
  /**
   * Resets every field to null; the constructor calls this first, before any Siebel call.
   */
  private final void this_()
  {
     BOName         = null;
     BCName         = null;
     m_dataBean     = null;
     m_busObject    = null;
     m_busComp      = null;
     m_service      = null;  
  }
  
  public DataBeanDemo()
  {
    this_();
    
    try
    {
      m_dataBean = new SiebelDataBean();
      System.out.println("***********1************");
      // The login must succeed before getBusObject is used; a failure raises SiebelException and
      // jumps to the catch block.
      m_dataBean.login("siebel://demo01.example/DEMO01/EAIObjMgr/SiebelSrv","SADMIN","<password>","enu");
      System.out.println("Login is successful");
      
      BOName = "Repository Business Service";
      m_busObject = m_dataBean.getBusObject(BOName);
      System.out.println("Business Object name [" + m_busObject.name() + ']');
      BCName = "Repository Business Service";
      m_busComp = m_busObject.getBusComp(BCName);
      
      System.out.println("Business Comp name [" + m_busComp.name() + ']');
      
      // Name and Id are activated before executeQuery so the query fetches them for getFieldValue
      // below. The search spec "*" on Name matches every named record.
      m_busComp.activateField("Name");
      m_busComp.activateField("Id");
      m_busComp.setSearchSpec("Name", "*");
      m_busComp.executeQuery(false);
      
      // firstRecord moves to the first record and reports whether one exists; the if below calls
      // it again, so reading still starts from the first record.
      System.out.println("Business Comp first record [" +
         m_busComp.firstRecord() + ']');      
         
      // The capacities only size the Vectors initially, and they grow past these counts. Index i
      // in vBSName and vBSId belongs to the same record, so both are always appended together.
      Vector vBSName = new Vector(350);   
      Vector vBSId = new Vector(350);   
      
      // The first record is read here, and nextRecord then advances one record per pass until it
      // returns false, so every record is read exactly once.
      if (m_busComp.firstRecord())
      {
        String tmp = m_busComp.getFieldValue("Name");
        String id = m_busComp.getFieldValue("Id");
        vBSName.addElement(tmp);
        vBSId.addElement(id);
        
        while (m_busComp.nextRecord())
        {
          tmp = m_busComp.getFieldValue("Name");
          id = m_busComp.getFieldValue("Id");
          vBSName.addElement(tmp);
          vBSId.addElement(id);          
        }
        
        System.out.println("record number [" + vBSName.size() + ']');  
      }
      
      BOName = "Repository Business Service";
      // Each business component is fetched from the same business object and replaces m_busComp.
      // The earlier component's records are already copied into the Vectors.
      m_busObject = m_dataBean.getBusObject(BOName);
      System.out.println("Business Object name [" + m_busObject.name() + ']');
      System.out.println("\n\n\n*** Method list ***\n");
      BCName = "Repository Business Service Method";
      m_busComp = m_busObject.getBusComp(BCName);
      
      System.out.println("Business Comp name [" + m_busComp.name() + ']');
      
      m_busComp.activateField("Name");
      m_busComp.activateField("Id");
      // Parent Id links each method to the Id of its service.
      m_busComp.activateField("Parent Id");
      m_busComp.setSearchSpec("Name", "*");
      m_busComp.executeQuery(false);
      
      System.out.println("Business Comp first record [" +
         m_busComp.firstRecord() + ']');      
         
      Vector vMthName = new Vector(500);   
      Vector vMthId = new Vector(500);   
      Vector vMthPId = new Vector(500); 
      
      if (m_busComp.firstRecord())
      {
        String tmp = m_busComp.getFieldValue("Name");
        String id = m_busComp.getFieldValue("Id");
        String pid = m_busComp.getFieldValue("Parent Id");
        vMthName.addElement(tmp);
        vMthId.addElement(id);
        vMthPId.addElement(pid);
        
        while (m_busComp.nextRecord())
        {
          tmp = m_busComp.getFieldValue("Name");
          id = m_busComp.getFieldValue("Id");
          pid = m_busComp.getFieldValue("Parent Id");
          vMthName.addElement(tmp);
          vMthId.addElement(id);       
          vMthPId.addElement(pid);            
        }
        
        System.out.println("record number [" + vMthName.size() + ']');  
      }
      
      BOName = "Repository Business Service";
      m_busObject = m_dataBean.getBusObject(BOName);
      System.out.println("Business Object name [" + m_busObject.name() + ']');     
      BCName = "Repository Business Service Method Arg";
      m_busComp = m_busObject.getBusComp(BCName);
      
      System.out.println("Business Comp name [" + m_busComp.name() + ']');
      
      m_busComp.activateField("Name");
      // For arguments, Parent Id holds the owning method's Id, Data Type is printed as the type
      // and Type is printed as the direction.
      m_busComp.activateField("Parent Id");
      m_busComp.activateField("Data Type");
      m_busComp.activateField("Type");       
      m_busComp.setSearchSpec("Name", "*");
      m_busComp.executeQuery(false);
      
      System.out.println("Business Comp first record [" +
         m_busComp.firstRecord() + ']');      
         
      Vector vArgName = new Vector(1000);   
      Vector vArgPId = new Vector(1000); 
      Vector vArgType = new Vector(1000);  
      Vector vArgDirection = new Vector(1000);      
      
      if (m_busComp.firstRecord())
      {
         String tmp = m_busComp.getFieldValue("Name");
         String type = m_busComp.getFieldValue("Data Type");
         String dir = m_busComp.getFieldValue("Type");
         String pid = m_busComp.getFieldValue("Parent Id");
         vArgName.addElement(tmp);
         vArgType.addElement(type);  
         vArgPId.addElement(pid);  
         vArgDirection.addElement(dir);   

        while (m_busComp.nextRecord())
        {
          tmp = m_busComp.getFieldValue("Name");
          type = m_busComp.getFieldValue("Data Type");
          // The fields are read in a different order here than above, but they are appended in the
          // same order, which keeps the four argument Vectors index-aligned.
          pid = m_busComp.getFieldValue("Parent Id");
          dir = m_busComp.getFieldValue("Type");
          vArgName.addElement(tmp);
          vArgType.addElement(type);   
          vArgPId.addElement(pid);
          vArgDirection.addElement(dir);           
        }
        
        System.out.println("record number [" + vArgName.size() + ']');  
      }
      
      // Nested scans join the records by id. For each service, every method whose parent id equals
      // the service id is printed, and for each such method every argument whose parent id equals
      // the method id. The cost grows with services times methods times arguments.
      for (int i = 0; i < vBSName.size(); i++)
      {
          String svcName = (String)vBSName.elementAt(i);
          String svcID = (String)vBSId.elementAt(i);
          System.out.println(svcName);
          for (int j = 0; j < vMthName.size(); j++)
          {
             String mthName = (String)vMthName.elementAt(j);
             String mthPID = (String)vMthPId.elementAt(j);
             String mthID = (String)vMthId.elementAt(j);
             if (mthPID.equals(svcID))
             {
                System.out.println("  " + mthName);
                for (int m = 0; m < vArgName.size(); m++)
                {
                   String argName = (String)vArgName.elementAt(m);
                   String argPID = (String)vArgPId.elementAt(m);
                   String argType = (String)vArgType.elementAt(m);
                   String argDir = (String)vArgDirection.elementAt(m);
                   if (argPID.equals(mthID))
                      System.out.println("    " + argDir + " - " + argName + "  Type [" + argType + ']');
                }
             }
          }          
      }
      
      m_dataBean.logoff();
      
    } catch (SiebelException e) {
      e.printStackTrace();
      System.out.println(e.getErrorMessage());
    }

    
  }

}

/*
 * Holds one configuration record for the repository layer. Its fields are a name, an adapter and a
 * target (the accessors suffixed PK), an XML descriptor kept as an IWClob, and a free-text
 * description. The accessors only store and return their field, with no checks, and each record is
 * bound to an IWRepository through the superclass constructor.
 */
package com.melnero.af.container;

import com.melnero.iwrepository.IWDataObject;
import com.melnero.iwrepository.IWRepository;
import com.melnero.iwrepository.util.IWClob;

public class AF_CONFIG
    extends IWDataObject {

  private String cfg_name;
  private String cfg_adapter;
  private String cfg_target;
  private IWClob cfg_xml;
  private String cfg_description;

  public void setcfg_namePK(String name) {
    cfg_name = name;
    return;
  }

  public String getcfg_namePK() {
    return cfg_name;
  }

  public void setcfg_adapterPK(String name) {
    cfg_adapter = name;
    return;
  }

  public String getcfg_adapterPK() {
    return cfg_adapter;
  }

  public void setcfg_targetPK(String name) {
    cfg_target = name;
    return;
  }

  public String getcfg_targetPK() {
    return cfg_target;
  }

  public void setcfg_xml(IWClob descriptor) {
    cfg_xml = descriptor;
    return;
  }

  public IWClob getcfg_xml() {
    return cfg_xml;
  }

  public void setcfg_description(String desc) {
    cfg_description = desc;
    return;
  }

  public String getcfg_description() {
    return cfg_description;
  }

  /**
   * No other constructor is declared, so every record needs a repository when it is created.
   */
  public AF_CONFIG(IWRepository repository) {
    super(repository);
  }
}

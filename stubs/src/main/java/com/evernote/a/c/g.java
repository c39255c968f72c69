package com.evernote.a.c;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Evernote's Note (obfuscated g): title, ENML content, notebook guid and resources. */
public class g
{
  public String guid, title, content, notebookGuid;
  public List<r> resources;

  public void a(String title)
  {
    this.title = title;
  }

  public void b(String content)
  {
    this.content = content;
  }

  public void c(String notebookGuid)
  {
    this.notebookGuid = notebookGuid;
  }

  public String a()
  {
    return guid;
  }

  public String b()
  {
    return content;
  }

  public String c()
  {
    return notebookGuid;
  }

  public List<r> d()
  {
    return resources;
  }

  public void a(r resource)
  {
    if (resources == null)
      resources = new ArrayList<r>();
    resources.add(resource);
  }
}

/*
 * Tracks navigation levels as a stack, keeping each level's display name and real path at the same
 * index of two vectors. navigateTo steps in or out by comparing segment counts, and the getters
 * read the top level or the one beneath it.
 */
package garlera.applications.filemanager;

import java.util.Vector;

public final class BreadcrumbPath
	{
	Vector<String> names = new Vector<String>();
	Vector<String> paths = new Vector<String>();

	public final void clear()
		{
		names.clear();
		paths.clear();
		}

	public final void push(String name, String path)
		{
		names.add(name);
		paths.add(path);
		}

	public final void setContents(Vector<String> theNames, Vector<String> thePaths)
		{
		names = theNames;
		paths = thePaths;
		}

	/**
	 * Decides by segment count: with names Root,Docs, "Root/Docs/Work" (3 parts) pushes Work;
	 * "Root" with an empty real path pops Docs and returns Root's path; an equal count returns
	 * newRealPath only if newPath matches toString(), otherwise null.
	 */
	public final String navigateTo(String newPath, String newRealPath)
		{
		String newPathParts[] = newPath.split("/");
		if (newPathParts.length == names.size() + 1)
			{
			push(newPathParts[newPathParts.length - 1], newRealPath);
			}
		else if (newPathParts.length == names.size() - 1 && newRealPath.length() == 0)
			{
			names.removeElementAt(names.size() - 1);
			paths.removeElementAt(paths.size() - 1);
			newRealPath = paths.get(paths.size() - 1);
			}
		else if (newPathParts.length == names.size())
			{
			if (newPath.equals(toString()))
				{
				return newRealPath;
				}
			else
				{
				return null;
				}
			}
		else
			{
			return null;
			}
		return newRealPath;
		}

	public final String getCurrentPath()
		{
		return names.size() > 0 ? paths.get(names.size() - 1) : null;
		}

	public final String getParentPath()
		{
		return names.size() > 1 ? paths.get(names.size() - 2) : null;
		}

	public final String getCurrentName()
		{
		return names.size() > 0 ? names.get(names.size() - 1) : null;
		}

	@Override
	public final String toString()
		{
		String ret = "";
		for (int i = 0; i < names.size(); ++i)
			ret += (i == 0 ? "" : "/") + names.get(i);
		return ret;
		}
	}

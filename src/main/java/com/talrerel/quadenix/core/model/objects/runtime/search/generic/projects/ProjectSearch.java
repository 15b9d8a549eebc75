package com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects;

import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search;

/** A search in the user's projects, by their fields (name, tags, dates). */
public class ProjectSearch extends Search<ProjectField> {
}

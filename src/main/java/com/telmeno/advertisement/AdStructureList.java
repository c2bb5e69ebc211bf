package com.telmeno.advertisement;

import java.util.ArrayList;

/*
** Sub-class of ArrayList, create this way for typing
*/
public class AdStructureList extends ArrayList<AdStructure> {

}

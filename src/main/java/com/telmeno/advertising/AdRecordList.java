package com.telmeno.advertising;

import java.util.ArrayList;

/*
** Sub-class of ArrayList, create this way for typing
*/
public class AdRecordList extends ArrayList<AdRecord> {

}

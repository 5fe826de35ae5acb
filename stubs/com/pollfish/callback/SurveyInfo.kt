// Stand-in for the Pollfish SDK's com.pollfish.callback.SurveyInfo (what a survey pays, its CPA).
package com.pollfish.callback

class SurveyInfo(val surveyCPA: Int?)

// Stand-in for the Pollfish SDK's com.pollfish.callback.SurveyInfo (what a survey pays; the stand-in never has one).
package com.pollfish.callback

class SurveyInfo(val surveyCPA: Int?)

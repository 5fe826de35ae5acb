// Stand-in for Appodeal SDK core's com.appodeal.ads.modules.common.internal.service.Service (a connected service module).
package com.appodeal.ads.modules.common.internal.service

interface Service<ServiceOptions>

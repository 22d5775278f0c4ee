// Stand-in for the VK SDK's access token (a sign-in service, served only as an .aar): no token
// is ever issued here.
package com.vk.sdk;

public class VKAccessToken {
}

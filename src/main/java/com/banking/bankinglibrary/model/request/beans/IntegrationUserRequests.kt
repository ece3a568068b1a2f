/*
 * Request markers; a token request carries the previous token, which may be null.
 */
package com.banking.bankinglibrary.model.request.beans

class IntegrationUserInfoObj

class IntegrationUserTokenInfoObj(val token: String?)

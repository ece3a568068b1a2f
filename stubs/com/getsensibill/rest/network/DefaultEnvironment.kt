/* Stand-in for the receipts SDK's environments. */
package com.getsensibill.rest.network

enum class DefaultEnvironment { SANDBOX, PRODUCTION }

/*
 * Turns a list of services into RecyclerView rows, one LoginProviderSectionView per service, each
 * given the adapter's listener and flow type.
 */
package br.com.lanvonix.now.ui.login

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.config.model.Service
import br.com.lanvonix.now.ui.component.providers.LoginProviderSectionView
import br.com.lanvonix.now.ui.login.listeners.ProviderSelectListener

class ProvidersAdapter(val context: Context?, val services: List<Service>?, val listener: ProviderSelectListener?, val disambiguationFlowType: LoginNativeDisambiguationFragment.DisambiguationFlowType) : RecyclerView.Adapter<ProvidersAdapter.ProviderViewHolder>() {

    inner class ProviderViewHolder(var item: LoginProviderSectionView) : RecyclerView.ViewHolder(item) {

        /**
         * Returns without touching the row when the service, its providers or the listener is
         * null, so a recycled view keeps what its previous binding set; a null title likewise
         * keeps the old text.
         */
        fun bindTo(service: Service?) {
            if (service == null || listener == null || service.providers == null) {
                return
            }

            if (service.title != null) {
                item.setText(service.title!!)

            }
            item.setProvidersView(service.providers, listener, disambiguationFlowType)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProvidersAdapter.ProviderViewHolder {
        return ProviderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.login_provider_section_item_view, parent, false) as LoginProviderSectionView)
    }

    override fun onBindViewHolder(holder: ProvidersAdapter.ProviderViewHolder, position: Int) {
        holder.bindTo(if (services == null) null else services[position])
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is not asked for any position then.
        return services?.size ?: 0
    }

}

/*
 * Implements TitleApi by passing each call on to the injected Repository and returning its
 * Observable of DataResult unchanged. Koin's @Single annotation marks the class for one shared
 * instance. Only the titles request adds any logic of its own. It builds TitlesRequestParams, and
 * it sets a preferred title id only when the user's selection names a single title.
 */
package se.synenia.media.reader.titlemanager.api

import org.koin.core.annotation.Single

import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.prenly.domain.model.FavoriteTransferList
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TransferredFavorites
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.prenly.domain.response.EmptyResponse

import unnamed.Observable

@Single
class TitleApiImpl(
    private val repository: Repository,
) : TitleApi {
    /**
     * The title id goes to the repository as given, with no range or duplicate check made here.
     */
    override fun addFavoriteRequest(titleId: Int): Observable<DataResult<EmptyResponse>> {
        return repository.addFavorites(titleId)
    }

    override fun removeFavoriteRequest(titleId: Int): Observable<DataResult<EmptyResponse>> {
        return repository.removeFavorites(titleId)
    }

    override fun requestTitleTransferList(): Observable<DataResult<FavoriteTransferList>> {
        return repository.requestTitleTransferList()
    }

    override fun requestTitlesObservable(titleSelection: UserTitleSelection): Observable<DataResult<List<Title>>> {
        val requestBuilder = TitlesRequestParams.Builder()
        // Any other UserTitleSelection case sends the params with no preferred title set.
        if (titleSelection is UserTitleSelection.SelectedTitle) {
            requestBuilder.setPreferredTitleId(titleSelection.titleId)
        }
        return repository.requestTitles(requestBuilder.build())
    }

    override fun transferFavoriteTitles(): Observable<DataResult<TransferredFavorites>> {
        return repository.transferFavorites()
    }
}
